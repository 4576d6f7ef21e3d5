/*
 * Pairs a view and presenter for loading executors: the presenter's getExecutors takes paging and
 * keyword input, and the view's getExecutorsDone takes a possibly null employee list.
 */
package vn.cyretro.task.gso.ui.main.add.executor

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.member.EmployeeEntity

interface IExecutorContract {
    interface IExecutorView : IBaseView {
        fun getExecutorsDone(listItem: ArrayList<EmployeeEntity>?)
    }

    interface IExecutorPresenter : IBasePresenter {
        /**
         * Omitting listSelectedBefore gives a new empty list on each call.
         */
        fun getExecutors(
            taskID: Int?, userID: String?,
            keyWord: String, pageIndex: Int, listSelectedBefore: ArrayList<EmployeeEntity> = ArrayList()
        )
    }
}
