/*
 * Loads the child tasks of a parent task and saves their weights through the model's apiService.
 * Each request goes to async with this presenter and a callback, and the callbacks close the
 * view's loading dialog and report results. Exceptions thrown inside either try block go to
 * GovCommon.handleException.
 */
package vn.cyretro.task.gso.ui.childtaskproportion

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.SaveTaskWeightParam
import vn.cyretro.task.gso.utils.GovCommon

class ChildTaskProportionPresenter(
    view: IChildTaskProportionContract.IChildTaskProportionView,
    disposable: CompositeDisposable
) :
    BasePresenter<IChildTaskProportionContract.IChildTaskProportionView, BaseModel>(view, disposable),
    IChildTaskProportionContract.IChildTaskProportionPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getListChildTask(parentId: Int) {
        try {
            // The safe call means no request is sent while model is null.
            model?.apply {
                async(this@ChildTaskProportionPresenter, apiService.getTaskChild(parentId), object :
                    ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onFinish() {
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                        // A null or empty list skips onGetChildTaskSuccess, so the view is not
                        // given new data and only its loading dialog is closed.
                        if(!response.isNullOrEmpty())
                            view.onGetChildTaskSuccess(response)
                        view.hideDialogLoading()
                    }

                })
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The view is told only about success; on failure the error text is dropped and only the
     * loading dialog closes.
     */
    override fun saveTaskWeight(body: SaveTaskWeightParam) {
        try {
            model?.apply {
                async(this@ChildTaskProportionPresenter, apiService.saveTaskWeight(body), object :
                    ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        // The dialog is hidden before the success callback, so the view handles
                        // the saved result with loading already closed.
                        view.hideDialogLoading()
                        view.onSaveTaskWeightSuccess()
                    }
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }
                })
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
