/*
 * Fetches a token for a file and hands it to the view. tokenFile sends the request through the
 * model's async helper, and its callback passes the response to view.onSuccessTokenFile.
 * Exceptions thrown while starting the call go to GovCommon.handleException.
 */
package vn.cyretro.task.gso.ui.viewimagefulls.details

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.utils.GovCommon

class ImageFullPresenter(view: IImageFullView, compositeDisposable: CompositeDisposable) :
    BasePresenter<IImageFullView, BaseModel>(view, compositeDisposable), IImageFullPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun tokenFile(fileID: String?) {
        try {
            // A null fileID is sent as an empty string, and if model is null no request is made.
            model?.async(this, apiService.tokenFile(fileID.orEmpty()), object : ICallbackResponse<String> {
                override fun onSuccess(response: String?) {
                    view.onSuccessTokenFile(response)
                }

                // Failed requests are ignored here, so the view is not notified.
                override fun onFail(error: String?) {
                }

            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

}
