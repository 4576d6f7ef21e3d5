/*
 * Groups the update-check view and presenter contracts under one name. Neither adds members to its
 * base interface.
 */
package vn.cyretro.task.gso.ui.checkupdate

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView

interface ICheckUpdate {
    interface ICheckUpdateView : IBaseView
    interface ICheckUpdatePresenter : IBasePresenter
}
