/*
 * Pairs a presenter whose tokenFile requests a token for a file id with a view that receives it
 * through onSuccessTokenFile.
 */
package vn.cyretro.task.gso.ui.viewimagefulls

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView

interface IViewImageFullContract {
    interface IViewImageFullPresenter: IBasePresenter {
        fun tokenFile(fileID: String?)
    }

    interface IViewImageFullView: IBaseView {
        fun onSuccessTokenFile(token: String?)
    }
}
