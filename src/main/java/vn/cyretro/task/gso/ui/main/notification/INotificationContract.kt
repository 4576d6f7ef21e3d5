package vn.cyretro.task.gso.ui.main.notification

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.notification.GetNotificationParam
import vn.cyretro.task.gso.entity.notification.NotificationEntity

/**
 * Interface Notification Contract
 *
 */
interface INotificationContract {
    interface INotificationView : IBaseView {
        fun setShimmerLoading(isVisible :Boolean)

        fun getListNotificationSuccess(data: List<NotificationEntity>?, isRefreshData: Boolean)

        fun markAllAsDone(isSuccess: Boolean)

        fun getListNotificationFail()
    }

    interface INotificationPresenter : IBasePresenter {
        fun getListNotification(body:GetNotificationParam, isShowShimmer :Boolean, isRefreshData: Boolean)

        fun markAllAsRead()

        fun updateViewNotifyV2(notifyItem:NotificationEntity)

        fun updateViewNotify(notifyItem:NotificationEntity)
    }
}
