/*
 * Carries out the main screen's server calls by passing apiService requests to BaseModel.async and
 * turning the results into view callbacks or consumer calls. checkClientVersion sends the app
 * version and tells the view whether to show a forced or an optional update screen. getNotifyISMAC
 * hands the first returned notice to a consumer supplied by the caller, and
 * updateNotificationIsViewed reports a notification as read. Every method wraps its work in a try
 * that sends thrown exceptions to GovCommon.handleException.
 */
package vn.cyretro.task.gso.ui.main

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.BuildConfig
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.CheckClientVersionParam
import vn.cyretro.task.gso.entity.CheckClientVersionRes
import vn.cyretro.task.gso.entity.notification.ReadNotificationParam
import vn.cyretro.task.gso.entity.task.ISMACResponse
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Mục đích : Quản lý logic màn màn main
 * "MainPresenter"
 */
class MainPresenter(view: IMainContract.IMainView, disposable: CompositeDisposable) :
    BasePresenter<IMainContract.IMainView, BaseModel>(view, disposable), IMainContract.IMainPresenter {
    override fun getNotifyISMAC(consumer: (response: ISMACResponse) -> Unit) {

        try {
            // The cached user's userID forms the first argument; for example, userID 15 gives
            // "TASKGOV15".
            val currentUser = GovCommon.getCacheUser()
            model?.async(
                this,
                apiService.getNotifyISMAC(
                    "TASKGOV${currentUser.userID}",
                    "TASKGOV",
                    true,
                    currentUser.userID,
                    1,
                    "Tất cả"
                ),
                object : ICallbackResponse<List<ISMACResponse>> {
                    override fun onSuccess(response: List<ISMACResponse>?) {
                        // A null or empty list returns here without calling consumer, so the
                        // caller gets no callback when there are no notices.
                        if (response.isNullOrEmpty()) {
                            return
                        }
                        // Only the first element is passed on, and any later items are dropped.
                        consumer(response[0])
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun updateNotificationIsViewed(notificationID: String) {

        try {
            val user = GovCommon.getCacheUser()
            // model?.async makes the request only when a model is present. The notification ID is
            // sent both as the first argument and as id in the body, together with the cached
            // user's tenantID and userID, and the response is not used.
            model?.async(
                this,
                apiService.updateViewNotification(
                    notificationID,
                    ReadNotificationParam(
                        id = notificationID,
                        tenantID = user.tenantID,
                        userID = user.userID,
                    )
                ),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun updateNotificationIsViewedV2(notificationID: Int) {

        try {
            GovCommon.getCacheUser()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Supplies the BaseModel that the model?.async calls above depend on.
     */
    override fun createModel(): BaseModel = BaseModel()

    override fun checkClientVersion() {
        try {
            // VERSION_NAME must parse as a Double: "2.5" is sent as 2.5. A three-part name such as
            // "2.5.1" throws NumberFormatException, which the catch sends to handleException, and
            // no request is made.
            model?.async(
                this,
                apiService.checkClientVersion(
                    CheckClientVersionParam(
                        VersionApp = BuildConfig.VERSION_NAME.toDouble()
                    )
                ),
                object : ICallbackResponse<CheckClientVersionRes> {
                    override fun onSuccess(response: CheckClientVersionRes?) {
                        if (response == null) {
                            return
                        }
                        // The forced flag is checked first, so a response with both flags true
                        // opens the forced screen. If both flags are false or null, nothing is
                        // shown.
                        if (response.isForceUpdateNewVersion == true) {
                            // hiện popup update version bắt buộc
                            view.showDialogCheckUpdate(true, response)
                        } else if (response.isUpdateNewVersion == true) {
                            // hiện popup update version không bắt buộc
                            view.showDialogCheckUpdate(false, response)
                        }
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
