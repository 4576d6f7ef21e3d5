/*
 * Drives the notification screen by turning three server calls into view updates: loading a page
 * of notifications, marking all of them as read, and recording one notification as viewed. Each
 * request goes through the model's async helper with an anonymous ICallbackResponse, and the
 * callback translates success, failure or error into calls on the view. The list request is the
 * only one that manages the shimmer: it may switch it on first, and then switches it off in
 * onError and onFinish. Exceptions raised while building a request are caught and passed to
 * GovCommon.handleException.
 */
package vn.cyretro.task.gso.ui.main.notification

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.notification.GetNotificationParam
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.entity.notification.ReadNotificationParam
import vn.cyretro.task.gso.utils.GovCommon

class NotificationPresenter(
    view: INotificationContract.INotificationView,
    disposable: CompositeDisposable,
) : BasePresenter<INotificationContract.INotificationView, BaseModel>(view, disposable)
        , INotificationContract.INotificationPresenter {

    /**
     * Gives the presenter a plain BaseModel, whose async helper runs every request below.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * isShowShimmer only decides whether the shimmer is switched on here, because the callbacks
     * switch it off either way, while isRefreshData is passed to the view unchanged together with
     * the result.
     */
    override fun getListNotification(body: GetNotificationParam, isShowShimmer: Boolean, isRefreshData: Boolean) {
        try {
            if (isShowShimmer) {
                view.setShimmerLoading(true)
            }
            // Paging values skip and take and the isView filter come from body and are forwarded
            // in this order.
            model?.async(
                this,
                apiService.getListNotification(
                    body.userID,
                    body.skip,
                    body.take,
                    body.appCode,
                    body.tenantID,
                    body.isView
                ),
                object : ICallbackResponse<List<NotificationEntity>> {
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        // The failure is reported before the shimmer is hidden.
                        view.getListNotificationFail()
                        view.setShimmerLoading(false)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.setShimmerLoading(false)
                    }

                    override fun onSuccess(response: List<NotificationEntity>?) {
                        // A null response reaches no view method, neither success nor failure.
                        response?.let { view.getListNotificationSuccess(it, isRefreshData) }
                    }

                    override fun onFail(error: String?) {
                        // Reports the failure without touching the shimmer here.
                        view.getListNotificationFail()
                    }
                }
            )
        } catch (e: Exception) {
            // A request that cannot be built is reported here instead of being thrown to the
            // caller.
            GovCommon.handleException(e)
        }
    }

    /**
     * Đánh dấu tất cả đã đọc
     */
    override fun markAllAsRead() {
        try {
            model?.async(
                this,
                apiService.markAllAsRead(),
                object : ICallbackResponse<Any> {
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        // Every outcome maps onto markAllAsDone with a flag, so the view handles
                        // success and failure in one method.
                        view.markAllAsDone(isSuccess = false)
                    }

                    override fun onSuccess(response: Any?) {
                        view.markAllAsDone(isSuccess = true)
                    }

                    override fun onFail(error: String?) {
                        view.markAllAsDone(isSuccess = false)
                    }
                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Cập nhật trạng thái xem thông báo
     */
    override fun updateViewNotify(notifyItem: NotificationEntity) {
        try {
            // The cached user supplies the tenant and user IDs that go into the request body.
            val cacheUser = GovCommon.cacheUser
            model?.async(
                this,
                apiService.updateViewNotification(
                    notificationID = notifyItem.id ?: "",
                    body = ReadNotificationParam(
                        id = notifyItem.id,
                        tenantID = cacheUser.tenantID,
                        userID = cacheUser.userID,
                        isView = 2
                    )
                ),
                object : ICallbackResponse<Any> {
                    // Both callbacks are empty, so the view never learns the result of this
                    // update.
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

    override fun updateViewNotifyV2(notifyItem: NotificationEntity) {
        try {
            val cacheUser = GovCommon.cacheUser
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

}
