/*
 * View contract that receives the token string once a token request succeeds; the token may be
 * null.
 */
package vn.cyretro.task.gso.ui.viewimagefulls.details

import vn.cyretro.task.gso.base.presenter.IBaseView

interface IImageFullView : IBaseView {
    fun onSuccessTokenFile(token: String?)
}
