/*
 * Fetches organization lists from the remote service with RxJava and passes each result either to
 * the contract view or to a caller's lambda. All three requests share one path: the call runs on
 * the IO scheduler, results arrive on the Android main thread, and each subscription goes into the
 * shared CompositeDisposable. Errors, unsuccessful responses and missing payloads all produce an
 * empty list instead of no callback, so the receiver still gets a list in those cases.
 */
package vn.cyretro.task.gso.ui.main.add.organization

import com.google.gson.JsonObject

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.ArrayList

import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.entity.OrganizationData
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Holds no state of its own. The view receives results, and the injected CompositeDisposable
 * collects every subscription made here, so clearing it cancels pending requests.
 */
class OrganizationPresenter(val view: IOrganizationContract.IOrganizationView, val disposable: CompositeDisposable) : IOrganizationContract.IOrganizationPresenter {

    override fun getAllOrganization() {
        try {
            // subscribeOn puts the request on the IO scheduler wherever it sits in the chain.
            // observeOn moves every callback below it onto the main thread, where the view may be
            // touched.
            ServiceRetrofit
                .newInstance()
                .getOrganization()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<OrganizationEntity>?>> {
                    override fun onError(e: Throwable) {
                        view.successGetListOrganization(arrayListOf())
                        // The empty list is sent first so the screen is reset. The error then goes
                        // to the shared handler along with a lambda that would repeat this same
                        // request.
                        GovCommon.handleError(e) { -> getAllOrganization() }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<ArrayList<OrganizationEntity>?>) {
                        try {
                            // A response that reports success but carries a null list is treated
                            // like a failure and shown as empty.
                            if (data.success && data.data != null) {
                                view.successGetListOrganization(data.data)
                            } else {
                                view.successGetListOrganization(arrayListOf())
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListOrganization(arrayListOf())
                        }
                    }

                    override fun onComplete() {}
                })
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously while building or subscribing to the
            // request. Errors raised during the call itself arrive in onError instead.
            GovCommon.handleException(e)
        }
    }

    /**
     *
     * Lấy danh sách đơn vị cho màn hình danh bạ
     *
     */
    override fun getAllOrganizationForContact(consumer: ((ArrayList<OrganizationEntity>) -> Unit)) {
        // Unlike getAllOrganization, results go to the caller's consumer rather than the view. The
        // handler's lambda passes that same consumer back in, so any repeated request reports to
        // the same place.
        try {
            ServiceRetrofit
                .newInstance()
                .getOrganizationForContact()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<OrganizationEntity>?>> {
                    override fun onError(e: Throwable) {
                        consumer.invoke(arrayListOf())
                        GovCommon.handleError(e) { -> getAllOrganizationForContact(consumer) }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<ArrayList<OrganizationEntity>?>) {
                        try {
                            if (data.success && data.data != null) {
                                consumer.invoke(data.data!!)
                            } else {
                                consumer.invoke(arrayListOf())
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            consumer.invoke(arrayListOf())
                        }
                    }

                    override fun onComplete() {}
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Requests the organizations linked to assignerId and sends the page's list to the same view
     * callback that getAllOrganization uses, so both loads share one display path.
     */
    override fun getOrganizationPermission(assignerId: String) {
        try {
            ServiceRetrofit
                .newInstance()
                .getOrganizationPermission(JsonObject().apply {
                    // The request body is nested JSON, e.g.
                    // {"PageSize":-1,"PageIndex":-1,"CustomParam":{"UserID":assignerId}}, and the
                    // -1 paging values are sent as they are.
                    addProperty("PageSize", -1)
                    addProperty("PageIndex", -1)
                    add("CustomParam", JsonObject().apply {
                        addProperty("UserID", assignerId)
                    })
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<OrganizationData?>> {
                    override fun onError(e: Throwable) {
                        view.successGetListOrganization(arrayListOf())
                        GovCommon.handleError(e) { -> getOrganizationPermission(assignerId) }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<OrganizationData?>) {
                        try {
                            if (data.success && data.data != null) {
                                // Only the pageData list of the wrapper is forwarded, and the
                                // other fields of OrganizationData are not used here.
                                view.successGetListOrganization(data.data?.pageData)
                            } else {
                                view.successGetListOrganization(arrayListOf())
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListOrganization(arrayListOf())
                        }
                    }

                    override fun onComplete() {}
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
