/*
 * Presents calendar screen data by sending backend requests through ServiceRetrofit and reporting
 * each outcome back to the view. Each method builds a fresh service instance, runs the request on
 * the io scheduler and delivers results on the Android main thread, so view callbacks run on the
 * main thread. Every subscription is registered in the CompositeDisposable passed in by the
 * caller, which lets that owner cancel all pending requests at once. Failures are mostly turned
 * into neutral results (empty string, empty list, false, null or an empty JsonObject) rather than
 * errors, and a calendar load rejected with 401 triggers a re-login and retry.
 */
package vn.cyretro.task.gso.ui.main.calendar

import com.google.gson.JsonObject
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import javax.net.ssl.HttpsURLConnection
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.calendar.CalendarData
import vn.cyretro.task.gso.entity.calendar.CalendarEntity
import vn.cyretro.task.gso.entity.calendar.CalendarParamEntity
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Keeps no state besides the view and the disposable container, both supplied and owned by the
 * caller.
 */
class CalendarPresenter(val view: ICalendarContract.ICalendarView, val disposable: CompositeDisposable) :
    ICalendarContract.ICalendarPresenter {
    override fun getBoss() {
        try {
            // subscribeOn moves the request to the io scheduler wherever it appears in the chain,
            // while observeOn switches delivery of onNext and onError to the main thread.
            ServiceRetrofit.newInstance().getBoss()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<BossEntity>>> {
                    override fun onComplete() {
                        // Do nothing
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Adding each subscription to the shared container lets the owner dispose
                        // it when it clears the container, so later responses are not delivered to
                        // the view.
                        disposable.add(d)
                    }

                    override fun onNext(t: BaseAppResponse<ArrayList<BossEntity>>) {
                        try {
                            // Only a set success flag leads to getBossSuccess; otherwise the view
                            // gets the same onFailed that transport errors produce.
                            if (t.success) {
                                view.getBossSuccess(t.data)
                            } else {
                                view.onFailed()
                                return
                            }

                        } catch (e: Exception) {
                            // Exceptions thrown while handling the response, including any from
                            // the view callback, go to GovCommon.handleException instead of
                            // escaping onNext.
                            GovCommon.handleException(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.onFailed()
                    }

                })
        } catch (e: Exception) {
            // This catch only covers failures raised synchronously while building or subscribing
            // the request; asynchronous failures arrive in onError.
            GovCommon.handleException(e)
        }
    }

    override fun getFileToken(fileID: String) {
        try {
            ServiceRetrofit.newInstance().tokenFile(fileID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<String>> {
                    override fun onComplete() {
                        // do nothing
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<String>) {
                        try {
                            // A missing token becomes an empty string, the same value sent on
                            // error, so the view receives one signal for both a missing token and
                            // a failed request.
                            view.successTokenFile(data.data ?: "")
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successTokenFile("")
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.successTokenFile("")
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getData(param: CalendarParamEntity) {
        try {
            ServiceRetrofit.newInstance().getListCalendar(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<CalendarData>> {
                    override fun onComplete() {
                        // do nothing
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<CalendarData>) {
                        try {
                            // pageData is forwarded only when success is set and both data and
                            // pageData are non-null; the !! below relies on this check.
                            if (data.success && data.data != null && data.data?.pageData != null) {
                                view.successGetListCalendar(data.data?.pageData!!)
                            } else {
                                when (data.code) {
                                    // On a 401 code in the response body, reLogin is given a
                                    // callback that reruns getData with the same param; this
                                    // branch sends nothing to the view itself.
                                    HttpsURLConnection.HTTP_UNAUTHORIZED -> {
                                        LoginModel().reLogin { getData(param) }
                                    }
                                    else -> {
                                        // Any other outcome, such as a 500 code in the body or a
                                        // success with missing page data, yields an empty list, so
                                        // from the list alone the view cannot tell "no events"
                                        // from a failed load.
                                        view.successGetListCalendar(ArrayList<CalendarEntity>())
                                    }
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListCalendar(ArrayList<CalendarEntity>())
                        }

                    }

                    override fun onError(e: Throwable) {
                        // Transport errors also collapse to an empty list rather than an error
                        // callback.
                        view.successGetListCalendar(ArrayList<CalendarEntity>())
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * id is nullable and is passed to the service unchanged; no null check is done here.
     */
    override fun deleteCalendar(id: Int?) {
        try {
            ServiceRetrofit.newInstance().deleteCalendar(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onComplete() {
                        // do nothing
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<Any>) {
                        try {
                            // The view only receives true or false; the response's data and code
                            // are ignored.
                            if (data.success) {
                                view.successDeleteCalendar(true)
                            } else {
                                view.successDeleteCalendar(false)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successDeleteCalendar(false)
                        }

                    }

                    override fun onError(e: Throwable) {
                        view.successDeleteCalendar(false)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun addEditCalendar(param: CalendarEntity) {
        try {
            ServiceRetrofit.newInstance().addEditCalendar(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<CalendarEntity>> {
                    override fun onComplete() {
                        // do nothing
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<CalendarEntity>) {
                        try {
                            // null is the failure signal, sent for success false, for a missing
                            // returned entity and for request errors; on success the entity
                            // returned by the server is passed back.
                            if (data.success && data.data != null) {
                                view.successAddEditCalendar(data.data)
                            } else {
                                view.successAddEditCalendar(null)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successAddEditCalendar(null)
                        }

                    }

                    override fun onError(e: Throwable) {
                        view.successAddEditCalendar(null)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getUserPermission() {
        try {
            ServiceRetrofit.newInstance().getAllUserPermission()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<JsonObject>> {
                    override fun onComplete() {
                        // do nothing
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<JsonObject>) {
                        try {
                            // A null permission object becomes an empty JsonObject, which is also
                            // the value the view gets on error.
                            view.successGetUserPermission(data.data ?: JsonObject())
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetUserPermission(JsonObject())
                        }
                    }

                    override fun onError(e: Throwable) {
                        // GovCommon.handleError receives a callback that reruns getUserPermission,
                        // and the view still gets an empty JsonObject right away, so it may
                        // receive a second result if that callback runs.
                        GovCommon.handleError(e) { getUserPermission() }
                        view.successGetUserPermission(JsonObject())
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
