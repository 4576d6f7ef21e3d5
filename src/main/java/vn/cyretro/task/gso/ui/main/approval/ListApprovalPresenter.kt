/*
 * Fetches the list of tasks awaiting approval and hands the outcome to the view. The request runs
 * off the main thread and its result arrives on the main thread. Each request's subscription joins
 * the shared disposable container. Every outcome the observer receives, whether success, a failed
 * body or a stream error, ends in one call to the view's list callback.
 */
package vn.cyretro.task.gso.ui.main.approval

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import retrofit2.Response

import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.list.ListTaskResponse
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.utils.GovCommon

class ListApprovalPresenter(val view: IListApprovalContract.IListApprovalView, val disposable: CompositeDisposable) : IListApprovalContract.IListApprovalPresenter {

    override fun getData(param: ListTaskParamEntity) {
        try {
            // subscribeOn puts the network call on the IO scheduler, and observeOn moves the
            // callbacks below to the Android main thread.
            ServiceRetrofit.newInstance().getListApproval(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Response<ListTaskResponse>> {

                    override fun onError(error: Throwable) {
                        // The view gets an empty list with total 0 first, and then the error
                        // handler receives a lambda that repeats the request with the same param.
                        view.successGetListTask(arrayListOf(), 0)
                        GovCommon.handleError(error) { -> getData(param) }
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        // Adding the subscription to the shared container lets its owner cancel a
                        // pending request by disposing it.
                        this@ListApprovalPresenter.disposable.add(disposable)
                    }

                    override fun onNext(response: Response<ListTaskResponse>) {
                        val data = response.body()
                        try {
                            // A null body, a false success flag or a missing data block all yield
                            // an empty list with total 0.
                            if (data != null && data.success && data.data != null) {
                                // A null total becomes 0, while a null pageData is passed on
                                // unchanged.
                                view.successGetListTask(data.data?.pageData, data.data?.total ?: 0)
                            } else {
                                view.successGetListTask(arrayListOf(), 0)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListTask(arrayListOf(), 0)
                        }
                    }

                    override fun onComplete() {

                    }
                })
        } catch (e: Exception) {
            // Exceptions thrown while the request is being built go only to this handler, so the
            // view gets no list callback here.
            GovCommon.handleException(e)
        }

    }
}
