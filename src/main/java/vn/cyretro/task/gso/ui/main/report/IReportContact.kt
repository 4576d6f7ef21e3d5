/*
 * Pairs the presenter and view contracts for task reporting: the presenter takes a filter param
 * and a loading flag, and the view receives either report entries or error text.
 */
package vn.cyretro.task.gso.ui.main.report

import java.util.ArrayList
import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.report.ReportEntity
import vn.cyretro.task.gso.entity.report.ReportParam

interface IReportContact {

	interface IReportPresenter : IBasePresenter {
		/**
		 * The flag defaults to false when callers omit it.
		 */
		fun reportTask(param: ReportParam, isShowLoading: Boolean = false)
	}

	interface IReportView : IBaseView {
		fun onSuccessReport(response: ArrayList<ReportEntity>?)
		fun onError(error: String?)
	}
}
