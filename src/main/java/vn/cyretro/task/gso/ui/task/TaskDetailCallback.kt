/*
 * Response handler for a task-detail request that drives the presenter's view. It shows a loading
 * dialog on start when asked to and stores the result on the presenter. It hides the dialog on
 * success and on both failure paths.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.entity.task.TaskDetailResponse

class TaskDetailCallback(
    private val isShowLoading: Boolean,
    private val presenter: TaskDetailPresenter
) : ICallbackResponse<TaskDetailResponse>{

    override fun onFail(error: String?) {
        presenter.view.onErrorDetailTask(error)
        presenter.view.hideDialogLoading()
    }

    override fun onStart() {
        super.onStart()
        if (isShowLoading) {
            presenter.view.showDialogLoading()
        }
    }

    /**
     * A null response sets taskDetail and taskParent to null and passes null to the view.
     */
    override fun onSuccess(response: TaskDetailResponse?) {
        presenter.taskDetail = response?.task
        presenter.taskParent = response?.taskParent
        presenter.view.onSuccessDetailTask(response?.task)
        presenter.view.hideDialogLoading()
    }

    override fun onFail(error: Int) {
        super.onFail(error)
        presenter.view.hideDialogLoading()
    }
}
