/*
 * Defines the contract between a calendar detail page's view and presenter, where the presenter
 * loads or deletes calendar entries and answers through the view's success and failure callbacks.
 */
package vn.cyretro.task.gso.ui.main.calendar.pager

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.calendar.CalendarByUserIDEntity
import vn.cyretro.task.gso.entity.calendar.ListCalendarParam

interface ICalendarDetailPager {

    interface ICalendarDetailPagerView: IBaseView{
        /**
         * The list is nullable, so implementations must handle null.
         */
        fun getListCalendarSuccess(listData : ArrayList<CalendarByUserIDEntity>?)
        fun onFailed()
        fun deleteCalendarSuccess(positonCalendar: Int)
    }

    interface ICalendarDetailPagerPresenter: IBasePresenter{
        fun getListCalendar(param: ListCalendarParam, userID : String?)
        fun deleteCalendar(scheduleID : Int? , positionCalendar : Int)
    }
}
