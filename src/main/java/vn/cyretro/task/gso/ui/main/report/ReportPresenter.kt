/*
 * Requests a task report through the model's async helper and forwards the outcome to the report
 * view. The callback shows a loading dialog at start only when asked, hides it on finish, failure
 * and success, and passes the page data or error text on. Network errors, throwables and numeric
 * error codes keep the default callback handling.
 */
package vn.cyretro.task.gso.ui.main.report

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.report.DataReportEntity
import vn.cyretro.task.gso.entity.report.ReportParam
import vn.cyretro.task.gso.utils.GovCommon

class ReportPresenter(view: IReportContact.IReportView, disposable: CompositeDisposable) :
    BasePresenter<IReportContact.IReportView, BaseModel>(
        view,
        disposable
    ), IReportContact.IReportPresenter {

    /**
    * <b>description</b>: Tạo model
    *
    * @return BaseModel
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
    * <b>description</b>: Báo cáo công việc
    *
    * @param param param lọc báo cáo công việc
     */
    override fun reportTask(param: ReportParam, isShowLoading : Boolean) {
        try {
            // Because model is nullable, no request is sent and no callback fires when it is null.
            model?.async(
                this, apiService.reportTask(param), object : ICallbackResponse<DataReportEntity> {
                    override fun onStart() {
                        super.onStart()
                        // The dialog is shown only on request, but the hide calls below run
                        // regardless of the flag.
                        if (isShowLoading) {
                            view.showDialogLoading()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onErrorNetwork() {
                        super.onErrorNetwork()
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        view.onError(error)
                    }

                    override fun onSuccess(response: DataReportEntity?) {
                        view.hideDialogLoading()
                        // A null response gives null pageData, which the view contract accepts.
                        view.onSuccessReport(response?.pageData)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                    }

                    override fun onFail(errorCode: Int) {
                        super.onFail(errorCode)
                    }
                }
            )
        } catch (e: Exception) {
            // Only exceptions thrown synchronously inside the try block land here, not outcomes
            // delivered through the callback.
            GovCommon.handleException(e)
        }
    }
}
