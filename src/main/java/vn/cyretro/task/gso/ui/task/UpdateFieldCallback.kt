/*
 * Response handler for a field update: success reloads the task detail through
 * getTaskDetail(true), and a failure message is shown as an error toast.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.base.ICallbackResponse

class UpdateFieldCallback(private val fragment: TaskDetailFragment) : ICallbackResponse<Any>{

    override fun onSuccess(response: Any?) {
        fragment.getTaskDetail(true)
    }

    override fun onFail(error: String?) {
        fragment.showToastError(error)
    }
}
