/*
 * Pairs a login view and presenter: login takes an ObjectLogin, and the view has separate
 * callbacks for failure and success.
 */
package vn.cyretro.task.gso.ui.login

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.login.LoginResponse
import vn.cyretro.task.gso.entity.login.ObjectLogin

interface IContactLogin {
    interface ILoginView : IBaseView {
        /**
         * Both callbacks take nullable values, so an error may lack text and a success may lack a
         * response.
         */
        fun onFail(error: String?)
        fun onSuccessLogin(response: LoginResponse?)
    }

    interface ILoginPresenter : IBasePresenter {
        fun login(login: ObjectLogin)
    }
}
