package vn.cyretro.task.gso.ui.main.personal

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView

/**
 * Ties the personal screen's view and presenter to the base contracts, adding no methods.
 */
interface IPersonalContract {

    interface IPersonalView : IBaseView

    interface IPersonalPresenter : IBasePresenter
}
