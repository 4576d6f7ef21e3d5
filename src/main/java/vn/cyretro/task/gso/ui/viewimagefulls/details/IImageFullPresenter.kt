/*
 * Presenter contract whose only call asks for a token for a file ID, which may be null.
 */
package vn.cyretro.task.gso.ui.viewimagefulls.details

import vn.cyretro.task.gso.base.presenter.IBasePresenter

interface IImageFullPresenter : IBasePresenter {
    fun tokenFile(fileID: String?)
}
