/*
 * Handles the account session and Firebase push registration against the remote service, keeping
 * shared state in PreferenceHelper. login sends credentials on an io thread and, when the reply is
 * accepted, stores the encrypted username, password and session cookie. reLogin reads those stored
 * values back and calls login, and sends the user to the login screen if that fails. The
 * NEED_REGISTER_DEVICE flag links checkRegisterDevice, registerDevice and unRegisterDevice: a
 * successful register sets it false, and a successful unregister sets it true so the next check
 * registers again.
 */
package vn.cyretro.task.gso.ui.login

import android.content.Intent
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import vn.cyretro.task.R
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.entity.login.LoginResponse
import vn.cyretro.task.gso.entity.login.ObjectLogin
import vn.cyretro.task.gso.entity.notification.DeviceParamEntity
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

class LoginModel : BaseModel() {
    /**
     * Chuyển hướng sang màn login
     * */
    internal fun directToLoginScreen() {
        try {
            // CLEAR_TASK only takes effect together with NEW_TASK, so the pair drops every
            // activity in the current task and leaves LoginActivity as the only screen.
            context.startActivity(
                    Intent(context, LoginActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            // Any failure to start the activity is passed to the shared handler and not rethrown,
            // so callers such as reLogin go on as if the call returned.
            GovCommon.handleException(e)
        }
    }

    /**
     * Kiểm tra thiết bị xem đã đăng ký chưa
     */
    fun checkRegisterDevice(registerSuccess: ((Boolean) -> Unit)? = null) {
        try {
            // Firebase is initialised first so that the following FirebaseInstanceId call has an
            // app to read the token from.
            FirebaseApp.initializeApp(GovApplication.mInstance)
            val token = FirebaseInstanceId.getInstance().token

            // Registers only when a token exists and the flag is not false. The flag defaults to
            // true when it was never stored, and the check also passes if the preferences object
            // is null, so a fresh install registers.
            if (!token.isNullOrEmpty() && PreferenceHelper.instance.mSharedPreferences?.getBoolean("NEED_REGISTER_DEVICE", true) != false) {
                registerDevice(token, registerSuccess)
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * login
     */
    fun login(objectLogin: ObjectLogin, iCallbackResponse: ICallbackResponse<LoginResponse>) {
        // With no network, only onFinish is called and neither onSuccess nor onFail, so callers
        // waiting on those two get no answer.
        if (!GovCommon.checkNetworkWithToast(GovApplication.mInstance.applicationContext)) {
            iCallbackResponse.onFinish()
            return
        }
        try {
            // The request runs on the io scheduler, and every observer callback below is delivered
            // on the main thread.
            ServiceRetrofit.newInstance().login(objectLogin)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<Response<ResponseBody>> {
                        override fun onError(e: Throwable) {
                            // Any transport or stream error becomes the generic ApplicationError
                            // message and never reaches the caller as an exception.
                            iCallbackResponse.onFail(GovApplication.mInstance.getString(R.string.ApplicationError))
                        }

                        override fun onSubscribe(d: Disposable) {
                            Log.e("===onSubscribe", "onSubscribe")
                        }

                        override fun onNext(t: Response<ResponseBody>) {
                            try {
                                val responseData = GovCommon.convertJsonToObject(t.body()?.string().toString(), LoginResponse::class.java)
                                // subCode 9 is handled the same as success, so credentials and
                                // cookie are cached and onSuccess fires even when success is
                                // false.
                                if (responseData.success || responseData.subCode == 9) {
                                    // The credentials are stored encrypted so that reLogin can
                                    // decrypt them and log in again without asking the user.
                                    PreferenceHelper.instance.put("CACHE_MISA_ID", objectLogin.UserName?.let { GovCommon.encrypt(it) })
                                    PreferenceHelper.instance.put("CACHE_PASSWORD", objectLogin.password?.let { GovCommon.encrypt(it) })
                                    // Takes only Set-Cookie headers that contain x-sessionid. For
                                    // example, "x-sessionid=abc123; Path=/" is split on ";",
                                    // trimmed and stripped of the prefix, which leaves "abc123".
                                    val lstCookies = t.headers().values("Set-Cookie").filter { "x-sessionid=".toRegex().containsMatchIn(it) }
                                    val result = lstCookies.map { it.split(";".toRegex()).firstOrNull()?.trim()?.replace("x-sessionid=".toRegex(), "") }
                                    result.forEach {
                                        if (!it.isNullOrEmpty()) {
                                            // Each non-empty session id is put under the same
                                            // COOKIE key in turn, so with several matching headers
                                            // the last one is the value left stored.
                                            PreferenceHelper.instance.put("COOKIE", GovCommon.encrypt(it))
                                        }
                                    }
                                    iCallbackResponse.onSuccess(responseData)
                                } else {
                                    // An empty errorSubCode falls back to the generic
                                    // ApplicationError text, otherwise the server's sub-code
                                    // message is shown.
                                    iCallbackResponse.onFail(if (responseData.errorSubCode() == "") GovApplication.mInstance.getString(R.string.ApplicationError) else responseData.errorSubCode())
                                }
                            } catch (e: IOException) {
                                // Only IOException from reading the body is caught here, and it
                                // triggers neither onSuccess nor onFail.
                                e.printStackTrace()
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Login lai bang thong tin dang nhap da luu
     */
    fun reLogin(successCallBack: () -> Unit) {
        try {
            // Get old login data
            val userName = GovCommon.decrypt(PreferenceHelper.instance.get("CACHE_MISA_ID", String::class.java) ?: "")
            val password = GovCommon.decrypt(PreferenceHelper.instance.get("CACHE_PASSWORD", String::class.java) ?: "")
            val objectLogin = ObjectLogin(userName, password)
            login(objectLogin, object : ICallbackResponse<LoginResponse> {
                override fun onFail(error: String?) {
                    // Any login failure, including a rejected stored password, returns the user to
                    // the login screen.
                    directToLoginScreen()
                }

                override fun onSuccess(response: LoginResponse?) {
                    successCallBack()
                }

            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // If reading or decrypting the cache throws, the user is also sent to the login
            // screen.
            directToLoginScreen()
        }
    }

    /**
     * Register device to receive message firebase
     */
    fun registerDevice(token: String, registerSuccess: ((Boolean) -> Unit)? = null) {

        try {
            // With no network the method returns without calling registerSuccess, so callers get
            // no result in that case.
            if (!GovCommon.checkNetworkWithToast(context)) {
                return
            }
            // The device is registered for the cached user's id and tenant, so a user must be
            // cached before this runs.
            val user = GovCommon.getCacheUser()
            ServiceRetrofit.newInstance().registerDevice(
                    "YOUR_APP_ID",
                    DeviceParamEntity(
                            user.userID,
                            token,
                            tenantID = user.tenantID
                    )
            ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<Any>> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: BaseAppResponse<Any>) {
                            if (t.success) {
                                // Set false only on success, so the next checkRegisterDevice call
                                // skips registration; a failed reply leaves it as it was and
                                // allows a retry.
                                PreferenceHelper.instance.put("NEED_REGISTER_DEVICE", false)
                            }
                            registerSuccess?.invoke(t.success)
                        }

                        override fun onError(e: Throwable) {
                            // The callback first gets false and then the handler receives a block
                            // that repeats the registration. If that block runs, registerSuccess
                            // can be called a second time.
                            registerSuccess?.invoke(false)
                            GovCommon.handleError(e) {
                                registerDevice(token, registerSuccess)
                            }
                        }
                    })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }


    }

    /**
     * UnRegister device to receive message firebase
     */
    fun unRegisterDevice(unregisterSuccess: (Boolean) -> Unit) {
        try {
            if (!GovCommon.checkNetworkWithToast(context)) {
                return
            }
            val service = ServiceRetrofit.newInstance()
            val token = FirebaseInstanceId.getInstance().token
            if (!token.isNullOrEmpty()) {
                val user = GovCommon.getCacheUser()
                service.unRegisterDevice(
                        "YOUR_APP_ID",
                        DeviceParamEntity(
                                user.userID,
                                token,
                                tenantID = user.tenantID
                        )
                ).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<BaseAppResponse<Any>> {
                            override fun onSubscribe(d: Disposable) {

                            }

                            override fun onNext(t: BaseAppResponse<Any>) {
                                if (t.success) {
                                    // Set back to true so that after logout the next
                                    // checkRegisterDevice registers the token again.
                                    PreferenceHelper.instance.put("NEED_REGISTER_DEVICE", true)
                                }
                                unregisterSuccess.invoke(t.success)
                            }

                            override fun onError(e: Throwable) {
                                // As with registration, a false result is reported before the
                                // handler is given a block that retries the unregister.
                                unregisterSuccess.invoke(false)
                                GovCommon.handleError(e) {
                                    unRegisterDevice(unregisterSuccess)
                                }
                            }

                            override fun onComplete() {

                            }
                        })
            } else {
                // With no token nothing is registered on the server, so the unregister is reported
                // as successful without any network call.
                unregisterSuccess.invoke(true)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
