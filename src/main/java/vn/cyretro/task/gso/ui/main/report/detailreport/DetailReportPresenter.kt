/*
 * Presenter that fetches a report's detail list and a single user through the model's async helper
 * and passes the results to the view. For the report, a loading dialog is shown at start only when
 * requested, and is hidden on success, failure, error and finish alike. User lookups forward only
 * a successful result. Failures in the user lookup leave the view unchanged. Exceptions thrown
 * while the request is being set up go to GovCommon.handleException instead of to the view.
 */
package vn.cyretro.task.gso.ui.main.report.detailreport

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseListResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.report.detailreport.DetailReportParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.ui.main.report.detailreport.IDetailReportContact.IDetailReportPresenter
import vn.cyretro.task.gso.ui.main.report.detailreport.IDetailReportContact.IDetailReportView
import vn.cyretro.task.gso.utils.GovCommon

class DetailReportPresenter(view: IDetailReportView, disposable: CompositeDisposable): BasePresenter<IDetailReportView, BaseModel>(view, disposable), IDetailReportPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getDetailReport(param: DetailReportParam, isShowLoading: Boolean) {
        try {
            // The safe call on model means that when it is null, no request is sent and none of
            // these callbacks run.
            model?.async(this, apiService.getReportDetail(param), object : ICallbackResponse<BaseListResponse<TaskDetailEntity>> {
                override fun onStart() {
                    super.onStart()
                    // Only showing the dialog is conditional; every exit path hides it anyway, so
                    // hiding when it was never shown must be harmless.
                    if(isShowLoading) {
                        view.showDialogLoading()
                    }
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                    super.onFinish()
                }

                override fun onSuccess(response: BaseListResponse<TaskDetailEntity>?) {
                    view.hideDialogLoading()
                    // The view receives only the page data, which is null when the response itself
                    // is null.
                    view.onSuccessDetailReport(response?.pageData)
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onFail(error)
                }

                override fun onError(throwable: Throwable) {
                    // An error is handled as a failure with a null message, so the throwable's
                    // details never reach the view.
                    onFail(null)
                }
            })
        }catch (ex: Exception){
            // Hides the dialog in case onStart already showed it before the exception.
            view.hideDialogLoading()
            GovCommon.handleException(ex)
        }
    }

    override fun getUserById(userId: String?) {
        try {
            model?.async(this, apiService.getUserById(userId), object :
                ICallbackResponse<User> {

                override fun onSuccess(response: User?) {
                    view.onSuccessUser(response)
                }

                override fun onFail(error: String?) {

                }
            })
        }catch (ex: Exception){
            GovCommon.handleException(ex)
        }
    }

}
