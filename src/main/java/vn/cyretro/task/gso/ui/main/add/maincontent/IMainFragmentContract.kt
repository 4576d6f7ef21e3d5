package vn.cyretro.task.gso.ui.main.add.maincontent

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView

interface IMainFragmentContract {

    interface IMainFragmentView : IBaseView {

        fun updateNewNotifyNumber(notifyCount: Int)

    }

    interface IMainFragmentPresenter : IBasePresenter {

        fun getListNotification()

    }

}
