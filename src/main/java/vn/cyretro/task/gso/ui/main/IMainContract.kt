/*
 * Pairs a main-screen presenter, which loads and marks notifications and checks the client
 * version, with a view that shows the resulting update dialog.
 */
package vn.cyretro.task.gso.ui.main

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.CheckClientVersionRes
import vn.cyretro.task.gso.entity.task.ISMACResponse

/**
 * Mục đích : Giao tiếp giữa View - Presenter
 * "MainContract"
 */
interface IMainContract {
    interface IMainPresenter : IBasePresenter {
        /**
         * The response arrives through the consumer callback, not a return value.
         */
        fun getNotifyISMAC(consumer: (response: ISMACResponse) -> Unit)
        fun updateNotificationIsViewed(notificationID: String)
        fun updateNotificationIsViewedV2(notificationID: Int)
        fun checkClientVersion()
    }

    interface IMainView : IBaseView {
        /**
         * The response may be null.
         */
        fun showDialogCheckUpdate(isForce: Boolean, response: CheckClientVersionRes?)
    }
}
