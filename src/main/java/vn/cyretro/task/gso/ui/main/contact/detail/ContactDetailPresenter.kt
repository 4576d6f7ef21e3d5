/*
 * Fetches one contact by id through the model's async call on the API service and hands it to a
 * callback. The loading dialog is shown before the request and hidden on both success and failure.
 * The response is a list, and only its first element is passed on. A null or empty list, or a
 * failure, invokes nothing, so the caller gets no signal in those cases.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.contact.Contact
import vn.cyretro.task.gso.utils.GovCommon

class ContactDetailPresenter(view: IBaseView, compositeDisposable: CompositeDisposable) :
    BasePresenter<IBaseView, BaseModel>(view, compositeDisposable), IContactDetailPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getContactDetail(id: String, consumer: (contact: Contact) -> Unit) {
        try {
            view.showDialogLoading()
            model?.async(this, getApiService().getContactDetail(id), object :
                ICallbackResponse<ArrayList<Contact>?> {
                override fun onSuccess(response: ArrayList<Contact>?) {
                    view.hideDialogLoading()
                    if (!response.isNullOrEmpty()) consumer.invoke(response[0])
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

}
