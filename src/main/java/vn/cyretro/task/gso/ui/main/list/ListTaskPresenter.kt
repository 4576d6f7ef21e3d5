/*
 * Loads a page of tasks from the Retrofit service and hands it to the list view. It falls back to
 * an empty list with total 0 whenever the call fails or the body is not a success. Each
 * subscription is added to the shared CompositeDisposable so its owner can cancel pending
 * requests. A 401 response triggers a re-login and then repeats the same request with the same
 * param. Other errors go through GovCommon.handleError, whose callback also repeats the request.
 */
package vn.cyretro.task.gso.ui.main.list

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.ArrayList

import retrofit2.Response

import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.list.ListTaskResponse
import vn.cyretro.task.gso.entity.notification.ListNotificationDataEntity
import vn.cyretro.task.gso.entity.notification.ListNotificationParam
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.utils.GovCommon

class ListTaskPresenter(
    val view: IListTaskContract.IListTaskView,
    val disposable: CompositeDisposable
) : IListTaskContract.IListTaskPresenter {
    override fun getListNotification(body: ListNotificationParam, consumer: (ListNotificationDataEntity) -> Unit) {
    }

    override fun getData(param: ListTaskParamEntity) {
        try {
            ServiceRetrofit.newInstance().getListTask(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Response<ListTaskResponse>> {
                    override fun onError(e: Throwable) {
                        // The view is emptied before the error handler runs, so a retry starts
                        // from a cleared list.
                        view.successGetListTask(ArrayList(), 0)
                        GovCommon.handleError(e) {
                            getData(param)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(response: Response<ListTaskResponse>) {
                        val responseData = response.body()
                        try {
                            // The page is shown only when success is true and data is non-null. A
                            // null body, as on an HTTP error, falls to the else branch.
                            if (responseData?.success == true && responseData.data != null) {
                                view.successGetListTask(
                                    responseData.data?.pageData,
                                    responseData.data?.total ?: 0
                                )
                            } else {
                                // A 401 repeats getData only after re-login completes; any other
                                // code shows an empty list.
                                if (response.code() == 401) {
                                    LoginModel().reLogin {
                                        getData(param)
                                    }
                                } else
                                    view.successGetListTask(
                                        ArrayList(),
                                        0
                                    )
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListTask(
                                ArrayList(),
                                0
                            )
                        }
                    }

                    override fun onComplete() {}
                })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
