/*
 * Pairs a presenter that loads approval tasks for a query parameter with a view that receives one
 * page of tasks plus the total count across all pages.
 */
package vn.cyretro.task.gso.ui.main.approval

import java.util.ArrayList

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

interface IListApprovalContract {
    interface IListApprovalPresenter : IBasePresenter {
        fun getData(param: ListTaskParamEntity)
    }

    interface IListApprovalView : IBaseView {
        fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int)
    }
}
