/*
 * Fetches one page of contacts and hands the result to a callback supplied by the caller.
 * getListContact packs the page index, search text, type and status into a request object. It
 * submits the paging call through the base model's async helper. Whether the call succeeds or
 * fails, the callback receives either the page's items or null.
 */
package vn.cyretro.task.gso.ui.main.contact

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseListResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.contact.Contact
import vn.cyretro.task.gso.entity.contact.CustomParam
import vn.cyretro.task.gso.entity.contact.GetListContactParam
import vn.cyretro.task.gso.entity.contact.QuickSearch
import vn.cyretro.task.gso.utils.GovCommon

class ContactPresenter(view: IBaseView, compositeDisposable: CompositeDisposable) :
    BasePresenter<IBaseView, BaseModel>(view, compositeDisposable), IContactPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getListContact(
        pageIndex: Int,
        keySearch: String,
        customType: Int,
        status: Int,
        listContactConsumer: (ArrayList<Contact>?) -> Unit
    ) {
        try {
            // Each request asks for 20 items per page. keySearch goes in a QuickSearch object, and
            // customType and status go together in a CustomParam object.
            val contactParams = GetListContactParam(pageIndex,
                20,
                quickSearch = QuickSearch(keySearch),
                customParam = CustomParam(customType, status))
            // If model is null, the safe call skips the request and the callback is never invoked.
            // The same happens when an exception is caught below.
            model?.async(this, getApiService().getContactPaging(contactParams), object :
                ICallbackResponse<BaseListResponse<Contact>> {
                override fun onSuccess(response: BaseListResponse<Contact>?) {
                    listContactConsumer.invoke(response?.pageData)
                }

                // Failure is reported as null. That is the same value a successful response
                // without pageData yields, so callers cannot tell the two apart.
                override fun onFail(error: String?) {
                    listContactConsumer.invoke(null)
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
