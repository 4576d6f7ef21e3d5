/*
 * Declares the contact-list presenter contract: a paged, filtered contact query whose possibly
 * null result is delivered to a callback.
 */
package vn.cyretro.task.gso.ui.main.contact

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.entity.contact.Contact

interface IContactPresenter : IBasePresenter {
    fun getListContact(
        pageIndex: Int,
        keySearch: String,
        customType: Int,
        status: Int,
        listContactConsumer: (ArrayList<Contact>?) -> Unit
    )
}
