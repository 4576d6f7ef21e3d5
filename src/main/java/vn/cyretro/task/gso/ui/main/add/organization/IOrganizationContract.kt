/*
 * Declares the view and presenter contract for organization screens: the presenter fetches
 * organizations and permissions, and the view receives the fetched list, which may be null.
 */
package vn.cyretro.task.gso.ui.main.add.organization

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.OrganizationEntity

interface IOrganizationContract {
    interface IOrganizationView : IBaseView {
        fun successGetListOrganization(data: ArrayList<OrganizationEntity>?)
    }

    interface IOrganizationPresenter : IBasePresenter {
        fun getAllOrganization()

        fun getOrganizationPermission(assignerId: String)

        /**
         * Hands a non-null list to the supplied callback rather than to a view method.
         */
        fun getAllOrganizationForContact(consumer: (ArrayList<OrganizationEntity>) -> Unit)
    }
}
