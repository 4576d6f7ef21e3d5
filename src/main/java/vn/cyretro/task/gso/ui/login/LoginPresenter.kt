/*
 * Sends a login request through a LoginModel and routes the callback outcome back to the view. On
 * success, it stores the response as JSON under "RESPONSE_LOGIN", passes the response to the view,
 * then caches the user in GovCommon. The fail and error paths hide the loading dialog.
 */
package vn.cyretro.task.gso.ui.login

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.login.LoginResponse
import vn.cyretro.task.gso.entity.login.ObjectLogin
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

class LoginPresenter(view: IContactLogin.ILoginView, disposable: CompositeDisposable) : BasePresenter<IContactLogin.ILoginView, LoginModel>(view, disposable), IContactLogin.ILoginPresenter {

    override fun createModel(): LoginModel {
        return LoginModel()
    }

    override fun login(login: ObjectLogin) {
        try {
            // If getModel() returns null, nothing is sent and no callback runs.
            getModel()?.login(login, object : ICallbackResponse<LoginResponse> {
                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }

                override fun onSuccess(response: LoginResponse?) {
                    // A null response puts null under the key.
                    PreferenceHelper.instance.put("RESPONSE_LOGIN", response?.let { GovCommon.convertObjectToJson(it) })
                    // A null response falls back to an empty LoginResponse, so the view always
                    // gets an object.
                    view.onSuccessLogin(response ?: LoginResponse())
                    // This runs after onSuccessLogin, so the view callback still sees the previous
                    // cached user.
                    GovCommon.cacheUser = response?.data?.user ?: User()
                }

                override fun onFail(error: String?) {
                    try {
                        view.hideDialogLoading()
                        // A null error message becomes an empty string.
                        view.onFail(error ?: "")
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                    }
                }

                override fun onError(throwable: Throwable) {
                    // This path only hides the dialog; the view gets no failure message.
                    view.hideDialogLoading()
                }

            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
