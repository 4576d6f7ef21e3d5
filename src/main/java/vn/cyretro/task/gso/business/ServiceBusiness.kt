/*
 * Wraps the app's Retrofit service calls for user info and task updates. Each method builds one
 * request through ServiceRetrofit.newInstance(), runs it on the io scheduler and delivers the
 * result on the Android main thread. The user-info methods send results to a global sink (the user
 * cache plus an EventBus post); the task methods send them to an optional ICallbackResponse. A
 * response counts as good only when its success flag is true, and otherwise callers get onError
 * with a bare Throwable. Some methods also hand GovCommon.handleError a lambda that calls the same
 * method again with the same arguments, while others report errors only to the callback.
 */
package vn.cyretro.task.gso.business

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.task.param.SaveExecutorParam
import vn.cyretro.task.gso.entity.task.param.UpdateApprovalParam
import vn.cyretro.task.gso.entity.task.param.UpdateEndDateParam
import vn.cyretro.task.gso.entity.task.param.UpdateFieldParams
import vn.cyretro.task.gso.enums.EnumPermission
import vn.cyretro.task.gso.events.EventSetCacheUserInfo
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Holds no state; every method fires one request per call and keeps no Disposable, so nothing here
 * can cancel a request once it has started.
 */
object ServiceBusiness {
    /** Lấy thông tin user*/
    fun getUserInfo() {
        // The try only catches exceptions thrown while building or subscribing the request; errors
        // raised by the request itself arrive in onError instead.
        try {
            // subscribeOn places the network call on the io scheduler wherever it sits in the
            // chain, while observeOn moves the Observer callbacks below to the main thread, so
            // caching and event posting happen there.
            ServiceRetrofit.newInstance().getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<User>> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: BaseAppResponse<User>) {
                        // When success is false nothing is cached or posted and no error is
                        // reported, so listeners for EventSetCacheUserInfo receive nothing at all.
                        if (t.success) {
                            GovCommon.setCacheUser(t.data)
                            // The posted flag is true only when the user's applications value
                            // equals the CONTACT permission name; any other value, or null data,
                            // yields false. The user is cached first, so subscribers that read the
                            // cache see the new user.
                            EventBus.getDefault()
                                .post(
                                    EventSetCacheUserInfo(
                                        t.data?.applications == EnumPermission.CONTACT.permissionName
                                    )
                                )
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The lambda re-runs getUserInfo with a fresh subscription whenever
                        // handleError invokes it.
                        GovCommon.handleError(e) { getUserInfo() }
                    }

                })

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /** Lấy thông tin user*/
    fun getContactUserInfo() {
        // Same flow as getUserInfo against the contact endpoint; the cached user and the posted
        // flag are derived the same way.
        try {
            ServiceRetrofit.newInstance().getContactUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<User>> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: BaseAppResponse<User>) {
                        if (t.success) {
                            GovCommon.setCacheUser(t.data)
                            EventBus.getDefault()
                                .post(
                                    EventSetCacheUserInfo(
                                        t.data?.applications == EnumPermission.CONTACT.permissionName
                                    )
                                )
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The lambda repeats getContactUserInfo, not getUserInfo, so any re-run
                        // stays on the contact endpoint.
                        GovCommon.handleError(e) { getContactUserInfo() }
                    }

                })

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Cập nhật thông tin người thực hiện
     */
    fun saveExecutor(param: SaveExecutorParam, iCallbackResponse: ICallbackResponse<Any>? = null) {
        try {
            ServiceRetrofit.newInstance()
                .saveExecutor(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onComplete() {}
                    override fun onSubscribe(d: Disposable) {}

                    // The whole response is passed to onSuccess; a false success flag becomes
                    // onError(Throwable()) with no message, so callers cannot read the server's
                    // reason from it.
                    override fun onNext(t: BaseAppResponse<Any>) {
                        if (t.success) {
                            iCallbackResponse?.onSuccess(t)
                        } else {
                            iCallbackResponse?.onError(Throwable())
                        }
                    }

                    // The callback hears about the error first, then handleError gets a lambda
                    // repeating saveExecutor with the same param and callback; if that lambda
                    // runs, the same callback may later receive onSuccess after it has already had
                    // onError.
                    override fun onError(e: Throwable) {
                        iCallbackResponse?.onError(e)
                        GovCommon.handleError(e) { saveExecutor(param, iCallbackResponse) }
                    }

                })

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Cập nhật thông tin xét duyệt
     */
    fun updateApprovalTask(param: UpdateApprovalParam, iCallbackResponse: ICallbackResponse<Any>? = null) {
        try {
            ServiceRetrofit.newInstance()
                .updateApprovalTask(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    // onFinish fires only on normal completion and is not called after onError, so
                    // callers that end a progress state in onFinish must also end it in onError.
                    override fun onComplete() {
                        iCallbackResponse?.onFinish()
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: BaseAppResponse<Any>) {
                        if (t.success) {
                            iCallbackResponse?.onSuccess(t)
                        } else {
                            iCallbackResponse?.onError(Throwable())
                        }
                    }

                    // Unlike saveExecutor, no re-run lambda is handed to GovCommon here; the error
                    // reaches only the callback.
                    override fun onError(e: Throwable) {
                        iCallbackResponse?.onError(e)
                    }

                })

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /** Lấy chi cài đặt đánh giá*/
    fun getRatingSetting(taskId: Int?, iCallbackResponse: ICallbackResponse<Int>? = null) {
        try {
            ServiceRetrofit.newInstance().getRatingSetting(taskId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Int>> {
                    override fun onComplete() {
                        iCallbackResponse?.onFinish()
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: BaseAppResponse<Int>) {
                        if (t.success) {
                            // Only the unwrapped data is passed, so the callback gets the Int
                            // rating setting (or null if the response carries none) rather than
                            // the response wrapper.
                            iCallbackResponse?.onSuccess(t.data)
                        } else {
                            iCallbackResponse?.onError(Throwable())
                        }
                    }

                    override fun onError(e: Throwable) {
                        iCallbackResponse?.onError(e)
                    }

                })

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Cập nhật ngày kết thúc
     */
    fun updateEndDate(param: UpdateEndDateParam, iCallbackResponse: ICallbackResponse<Any>? = null) {
        try {
            ServiceRetrofit.newInstance()
                .updateEndDate(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    // No onFinish here, unlike updateApprovalTask; callers learn the request has
                    // ended only through onSuccess or onError.
                    override fun onComplete() {}
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: BaseAppResponse<Any>) {
                        if (t.success) {
                            iCallbackResponse?.onSuccess(t)
                        } else {
                            iCallbackResponse?.onError(Throwable())
                        }
                    }

                    override fun onError(e: Throwable) {
                        iCallbackResponse?.onError(e)
                        // Same callback-then-re-run order as saveExecutor, with the same param and
                        // callback captured in the lambda.
                        GovCommon.handleError(e) { updateEndDate(param, iCallbackResponse) }
                    }

                })

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Cập nhật các trường chung
     */
    fun updateField(param: UpdateFieldParams, iCallbackResponse: ICallbackResponse<Any>? = null) {
        // There is no try/catch here, so an exception thrown while building or subscribing reaches
        // the caller of updateField rather than GovCommon.handleException.
        ServiceRetrofit.newInstance()
            .updateField(param)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<BaseAppResponse<Any>> {
                override fun onComplete() {
                    iCallbackResponse?.onFinish()
                }

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: BaseAppResponse<Any>) {
                    if (t.success) {
                        iCallbackResponse?.onSuccess(t)
                    } else {
                        iCallbackResponse?.onError(Throwable())
                    }
                }

                // The error goes only to the callback; with a null callback it is dropped without
                // any handling.
                override fun onError(e: Throwable) {
                    iCallbackResponse?.onError(e)
                }

            })
    }

}
