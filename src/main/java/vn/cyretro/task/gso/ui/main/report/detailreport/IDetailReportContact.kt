/*
 * Declares the contract between the detail report screen and its presenter: the presenter takes
 * two requests, and the view gets their results through two success callbacks and one onFail
 * callback.
 */
package vn.cyretro.task.gso.ui.main.report.detailreport

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.report.detailreport.DetailReportParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

interface IDetailReportContact {
    interface IDetailReportView: IBaseView{
        /**
         * The list itself is nullable.
         */
        fun onSuccessDetailReport(response: ArrayList<TaskDetailEntity>?)
        fun onSuccessUser(user: User?)
        fun onFail(error: String?)
    }

    interface IDetailReportPresenter: IBasePresenter{
        fun getDetailReport(param: DetailReportParam, isShowLoading: Boolean)
        fun getUserById(userId: String?)
    }
}
