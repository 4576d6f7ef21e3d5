/*
 * Sends a forward-task request through the model's async helper and relays the request's lifecycle
 * to the view. The loading dialog is shown on start and hidden on finish, on a string failure and
 * on success. The resulting TaskDetailEntity or the error message is handed to the view.
 */
package vn.cyretro.task.gso.ui.forwardtask

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.forwardtask.ForwardTaskParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon

class ForwardTaskPresenter(
    view: IForwardTaskContact.IForwardTaskView,
    disposable: CompositeDisposable
) : BasePresenter<IForwardTaskContact.IForwardTaskView, BaseModel>(view, disposable),
    IForwardTaskContact.IForwardTaskPresenter {
    /**
     * forwardTask reaches the model through a safe call, so if the model is null no request is
     * made and no callback fires.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Any exception thrown while building or subscribing the request is caught and passed to
     * GovCommon.handleException instead of propagating to the caller.
     */
    override fun forwardTask(param: ForwardTaskParam) {
        try {
            model?.async(
                view = this,
                observable = apiService.forwardTask(param),
                callbackResponse = object : ICallbackResponse<TaskDetailEntity> {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onErrorNetwork() {
                        super.onErrorNetwork()
                    }

                    override fun onFail(error: Int) {
                        super.onFail(error)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    // Unlike the other error overrides, this one does not call the default; it
                    // gives the message to the view first and then hides the dialog itself.
                    override fun onFail(error: String?) {
                        view.onFail(error)
                        view.hideDialogLoading()
                    }

                    // The response may be null; it is passed on unchanged for the view to handle.
                    override fun onSuccess(response: TaskDetailEntity?) {
                        view.hideDialogLoading()
                        view.onSuccessForwardTask(response)
                    }
                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
