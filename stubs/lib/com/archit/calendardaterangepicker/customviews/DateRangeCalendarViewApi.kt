// Stand-in for calendardaterangepicker's DateRangeCalendarViewApi (not served by any registry here): what a date-range calendar offers and tells.
package com.archit.calendardaterangepicker.customviews

import java.util.Calendar

interface DateRangeCalendarViewApi {

    interface CalendarListener {
        fun onFirstDateSelected(date: Calendar)

        fun onDateRangeSelected(startDate: Calendar, endDate: Calendar)
    }

    fun setCalendarListener(listener: CalendarListener)

    /** Shows [start] selected, or the range [start]..[end] when [end] is given. */
    fun setSelectedDateRange(start: Calendar?, end: Calendar?)

    /** Shows the month of [calendar]. */
    fun setCurrentMonth(calendar: Calendar)
}
