/*
 * Result callback: implementers must supply onSuccess and the String onFail; other hooks default
 * to no-ops.
 */
package vn.cyretro.task.gso.base

interface ICallbackResponse<V> {
    fun onSuccess(response: V?)
    fun onFail(error: String?)
    fun onError(throwable: Throwable) {}
    fun onStart() {}
    fun onFinish() {}
    fun onFail(error: Int) {}
    fun onErrorNetwork() {}
}
