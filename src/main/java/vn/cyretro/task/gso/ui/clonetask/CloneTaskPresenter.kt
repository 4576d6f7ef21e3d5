/*
 * Sends a clone request for a task and reports the outcome to the view. The request runs on the io
 * scheduler and delivers its results on the main thread. Its subscription joins the shared
 * composite disposable, so it can be cleared along with the presenter. A loading dialog is shown
 * before the request and hidden when a response, completion or error arrives.
 */
package vn.cyretro.task.gso.ui.clonetask

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.clonetask.CloneTaskParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon

class CloneTaskPresenter(
    view: ICloneTaskContact.ICloneTaskView,
    disposable: CompositeDisposable
) : BasePresenter<ICloneTaskContact.ICloneTaskView, BaseModel>(view, disposable),
    ICloneTaskContact.ICloneTaskPresenter {

    override fun cloneTask(param: CloneTaskParam) {
        try {
            view.showDialogLoading()
            apiService.cloneTask(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object :
                    Observer<BaseAppResponse<TaskDetailEntity>> {
                    override fun onComplete() {
                        view.hideDialogLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: BaseAppResponse<TaskDetailEntity>) {
                        view.hideDialogLoading()
                        // A response whose success flag is false is mapped by subCode: 1 and 2 get
                        // their own messages, and any other code gets the generic application
                        // error.
                        if (t.success) {
                            view.onSuccessCloneTaskParam(t.data)
                        } else {
                            when (t.subCode) {
                                1 -> {
                                    view.showToastError(mContext.getString(R.string.clone_task_sub_code_1))
                                }
                                2 -> {
                                    view.showToastError(mContext.getString(R.string.clone_task_sub_code_2))
                                }
                                else -> view.showToastError(mContext.getString(R.string.ApplicationError))
                            }
                        }
                    }

                    // Network or parsing failures reach here, and onFail gets the generic message
                    // rather than the toast used for rejected responses.
                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                        view.onFail(mContext.getString(R.string.ApplicationError))
                    }
                })
        } catch (e: Exception) {
            // Only exceptions thrown while building the chain or subscribing land here; errors
            // inside the stream go to onError.
            GovCommon.handleException(e)
        }
    }

    override fun createModel() = BaseModel()

}
