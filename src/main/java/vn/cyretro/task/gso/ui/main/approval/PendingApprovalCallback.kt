/*
 * Forwards a service call's outcome to the fragment: success reruns callServiceGetData(false), and
 * failure passes the error text to showToastError.
 */
package vn.cyretro.task.gso.ui.main.approval

import vn.cyretro.task.gso.base.ICallbackResponse

internal class PendingApprovalCallback(private val fragment: ListApprovalSearchFragment) :
    ICallbackResponse<Any> {
    /**
     * The response body is ignored; only success matters.
     */
    override fun onSuccess(response: Any?) {
        fragment.callServiceGetData(false)
    }

    override fun onFail(error: String?) {
        fragment.showToastError(error)
    }
}
