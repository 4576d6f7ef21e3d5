/*
 * Declares the contact-detail presenter contract: fetch one contact by its id and deliver it to a
 * callback.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.entity.contact.Contact

interface IContactDetailPresenter : IBasePresenter {
    fun getContactDetail(id: String, consumer: (Contact) -> Unit)
}
