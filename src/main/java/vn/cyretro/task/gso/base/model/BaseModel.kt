package vn.cyretro.task.gso.base.model

import android.content.Context
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.net.ssl.HttpsURLConnection
import retrofit2.HttpException
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Model chung: gọi api và trả kết quả về ICallbackResponse
 * */
open class BaseModel {
    /**
     * context dùng khi mở màn hình, kiểm tra mạng; mặc định là application
     * */
    var context: Context = GovApplication.mInstance

    /**
     * Gọi api, observer được quản lý bởi presenter
     * @param view presenter gọi api
     * @param observable api cần gọi
     * @param callbackResponse nhận kết quả
     * */
    fun <T> async(
        view: BasePresenter<*, *>,
        observable: Observable<out BaseAppResponse<*>>,
        callbackResponse: ICallbackResponse<T>
    ) {
        // Uses the presenter's CompositeDisposable, so the call ends when the presenter disposes
        // it.
        async(view.compositeDisposable, observable, callbackResponse)
    }

    /**
     * Gọi api
     * @param compositeDisposable quản lý observer
     * @param observable api cần gọi
     * @param callbackResponse nhận kết quả: data khi thành công, UserMessage khi thất bại
     * */
    fun <T> async(
        compositeDisposable: CompositeDisposable,
        observable: Observable<out BaseAppResponse<*>>,
        callbackResponse: ICallbackResponse<T>
    ) {
        // When offline, the callback gets onErrorNetwork and then onFinish, but never onStart.
        if (!GovCommon.checkNetworkWithToast(context)) {
            callbackResponse.onErrorNetwork()
            callbackResponse.onFinish()
            return
        }
        try {
            // Upstream work runs on the io scheduler, and every callback runs on the Android main
            // thread.
            observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<*>> {
                    override fun onSubscribe(d: Disposable) {
                        // The subscription is added before onStart, so disposing the composite
                        // cancels even a call that has just started.
                        compositeDisposable.add(d)
                        callbackResponse.onStart()
                    }

                    override fun onNext(t: BaseAppResponse<*>) {
                        // The data cast is unchecked, so a type mismatch only fails where the
                        // caller uses the value. When success is false, the callback gets the
                        // server's userMessage through onFail instead.
                        if (t.success) {
                            @Suppress("UNCHECKED_CAST")
                            callbackResponse.onSuccess(t.data as T?)
                        } else {
                            callbackResponse.onFail(t.userMessage)
                        }
                    }

                    override fun onError(e: Throwable) {
                        val code = (e as? HttpException)?.code()
                        // HTTP 401 goes to handleError with a retry that subscribes the same
                        // observable again. That retry fires onStart again. onFinish is not called
                        // for this failed attempt.
                        if (code == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                            // hết phiên: đăng nhập lại rồi gọi lại api
                            GovCommon.handleError(e) { async(compositeDisposable, observable, callbackResponse) }
                            return
                        }
                        // Other HTTP errors get onFail with the status code and then onError.
                        // Errors without an HTTP code get only onError.
                        if (code != null) callbackResponse.onFail(code)
                        callbackResponse.onError(e)
                        callbackResponse.onFinish()
                    }

                    override fun onComplete() {
                        // Each attempt ends in either onComplete or onError, and onFinish is
                        // called once from whichever one runs.
                        callbackResponse.onFinish()
                    }
                })
        } catch (e: Exception) {
            // This only catches errors thrown while subscribing, not errors inside the stream.
            GovCommon.handleException(e)
        }
    }
}
