/*
 * Defines the contract for the task list screen. The presenter takes a ListTaskParamEntity query
 * and hands the resulting page back through the view's successGetListTask. It can also fetch
 * notifications into a consumer supplied by the caller.
 */
package vn.cyretro.task.gso.ui.main.list

import java.util.ArrayList

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.notification.ListNotificationDataEntity
import vn.cyretro.task.gso.entity.notification.ListNotificationParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

interface IListTaskContract {
    interface IListTaskView : IBaseView {
        /**
         * total is the overall count reported by the server, separate from the size of data, which
         * may be null.
         */
        fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int)

    }


    interface IListTaskPresenter : IBasePresenter {
        fun getData(param: ListTaskParamEntity)
        fun getListNotification(body: ListNotificationParam, consumer: (ListNotificationDataEntity) -> Unit)

    }
}
