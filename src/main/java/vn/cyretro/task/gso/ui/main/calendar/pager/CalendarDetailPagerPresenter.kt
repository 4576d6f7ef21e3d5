/*
 * Deletes a calendar entry and loads calendars, grouping one user's entries into sections by day.
 * Both requests go through getModel()?.async, and their callbacks report back to the view. Delete
 * shows a loading dialog and hides it on either result, while the list load only reports success
 * or failure. An exception thrown while starting a request goes to GovCommon.handleException.
 */
package vn.cyretro.task.gso.ui.main.calendar.pager

import com.chinalwb.are.android.inner.Html
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseListResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.calendar.CalendarByUserIDEntity
import vn.cyretro.task.gso.entity.calendar.ListCalendarEntity
import vn.cyretro.task.gso.entity.calendar.ListCalendarParam
import vn.cyretro.task.gso.ui.main.calendar.pager.ICalendarDetailPager.ICalendarDetailPagerPresenter
import vn.cyretro.task.gso.ui.main.calendar.pager.ICalendarDetailPager.ICalendarDetailPagerView
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

class CalendarDetailPagerPresenter  constructor(
    view: ICalendarDetailPagerView , compositeDisposable : CompositeDisposable
) : BasePresenter<ICalendarDetailPagerView , BaseModel>(view, compositeDisposable),
    ICalendarDetailPagerPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()

    }

    /**
     * positionCalendar is not sent to the server; it is handed back to deleteCalendarSuccess so
     * the view can find the removed item.
     */
    override fun deleteCalendar(scheduleID : Int? , positionCalendar : Int) {
        try {
            getModel()?.async(this,apiService.deleteCalendar(scheduleID), object : ICallbackResponse<Any>{
                override fun onStart() {
                    view.showDialogLoading()
                    super.onStart()
                }

                override fun onSuccess(response: Any?) {
                    view.deleteCalendarSuccess(positionCalendar)
                    view.hideDialogLoading()

                }

                override fun onFail(error: String?) {
                    view.onFailed()
                    view.hideDialogLoading()
                }

            })
        }catch (e: Exception){
            GovCommon.handleException(e)
        }
    }

    override fun getListCalendar(param: ListCalendarParam, userID: String?) {
        try {
            getModel()?.async(this, apiService.getListCalendarByBoss(param) , object : ICallbackResponse<BaseListResponse<ListCalendarEntity>>{
                override fun onSuccess(response: BaseListResponse<ListCalendarEntity>?) {

                    // Only entries whose userID equals userID are kept, so a null userID keeps
                    // only entries that have no userID.
                    var userCalendars = response?.pageData?.filter { it.userID == userID }
                    val list = ArrayList<CalendarByUserIDEntity>()
                    var listDateStart = mutableListOf<String>()
                    listDateStart.clear()
                    // Keep one start date for each distinct day
                    userCalendars?.forEach {
                        // firstOrNull looks for a stored start string on the same dd/MM/yyyy day,
                        // and isNullOrEmpty is true when there is none, so only the first entry of
                        // each day adds its startDate.
                        if (listDateStart.firstOrNull {date ->  DateTimeUtil.convertDateTime(date, "dd/MM/yyyy") == it.startDate?.let { start -> DateTimeUtil.convertDateTime(start, "dd/MM/yyyy") } }.isNullOrEmpty()){
                            it.startDate?.let { start -> listDateStart.add(start) }
                        }
                    }


                    listDateStart.forEach {
                        // Gathers every entry of the day given by the stored start string; for
                        // example, entries at 08:00 and 14:00 on the same day fall into one
                        // section, sorted by startTime.
                        var dayCalendars = userCalendars?.filter { calendar -> calendar.startDate?.let { start -> DateTimeUtil.convertDateTime(start, "dd/MM/yyyy") } == DateTimeUtil.convertDateTime(it, "dd/MM/yyyy")  } as ArrayList<ListCalendarEntity>
                        if (dayCalendars.size > 1) dayCalendars.sortBy { calendar -> calendar.startTime}
                        val calendar = DateTimeUtil.convertStringToCalendar(it)
                        val dayOfWeek = calendar?.get(Calendar.DAY_OF_WEEK)
                        val dayMonth = DateTimeUtil.convertDateTime(it, "dd/MM")
                        // On Sunday the title uses the sunday string; other days use the
                        // day_of_week label followed by the Calendar number, so Tuesday gives the
                        // label plus 3, followed by dd/MM.
                        var dateTitle = mContext.getString(R.string.date_time_display_calendar).format(if (dayOfWeek == Calendar.SUNDAY) mContext.getString(R.string.sunday) else StringBuilder("").append(mContext.getString(R.string.day_of_week)).append(" ").append(dayOfWeek),dayMonth)
                        // The title goes through Html.fromHtml and is kept as plain text.
                        dateTitle = Html.fromHtml(dateTitle).toString()
                        list.add(
                            CalendarByUserIDEntity(dateTitle, it, dayCalendars)
                        )
                    }

                    // Sections first follow the order of the response, so they are re-sorted by
                    // their parsed start date.
                    if (list.size > 1) list.sortBy { DateTimeUtil.convertStringToCalendar(it.startDate)?.time }

                    view.getListCalendarSuccess(list)

                }

                override fun onFail(error: String?) {
                    // On failure the view gets no list.
                    view.onFailed()
                }

            })

        }catch (e: Exception){
            GovCommon.handleException(e)
        }

    }
}
