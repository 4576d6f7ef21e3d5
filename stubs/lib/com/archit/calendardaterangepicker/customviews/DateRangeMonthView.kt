// Stand-in for calendardaterangepicker's DateRangeMonthView (not served by any registry here): a grid of one month's days that shows the selection and picks dates on tap.
package com.archit.calendardaterangepicker.customviews

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.archit.calendardaterangepicker.models.SelectionMode
import java.util.Calendar

class DateRangeMonthView(context: Context) : LinearLayout(context) {

    var listener: DateRangeCalendarViewApi.CalendarListener? = null
    var month: Calendar = day(Calendar.getInstance(), 1)
        set(value) {
            field = day(value, 1)
            render()
        }
    var start: Calendar? = null
        private set
    var end: Calendar? = null
        private set

    /** 6 weeks of 7 days, Monday first. */
    private val cells = List(42) { TextView(context) }

    init {
        orientation = VERTICAL
        val pad = (8 * resources.displayMetrics.density).toInt()
        cells.chunked(7).forEach { week ->
            val row = LinearLayout(context)
            week.forEach { cell ->
                cell.gravity = Gravity.CENTER
                cell.setPadding(0, pad, 0, pad)
                row.addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        render()
    }

    fun setSelected(start: Calendar?, end: Calendar?) {
        this.start = start?.let { day(it, it.get(Calendar.DAY_OF_MONTH)) }
        this.end = end?.let { day(it, it.get(Calendar.DAY_OF_MONTH)) }
        render()
    }

    private fun onDayTapped(date: Calendar) {
        val first = start
        if (selectionMode == SelectionMode.MODE_SINGLE || first == null || end != null || date.before(first)) {
            setSelected(date, null)
            listener?.onFirstDateSelected(date)
        } else {
            setSelected(first, date)
            listener?.onDateRangeSelected(first, date)
        }
    }

    private fun render() {
        val offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val days = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        cells.forEachIndexed { i, cell ->
            val dayOfMonth = i - offset + 1
            if (dayOfMonth in 1..days) {
                val date = day(month, dayOfMonth)
                val edge = date.timeInMillis == start?.timeInMillis || date.timeInMillis == end?.timeInMillis
                val inside = start != null && end != null && date.after(start) && date.before(end)
                cell.text = dayOfMonth.toString()
                cell.setTextColor(if (edge) Color.WHITE else Color.BLACK)
                cell.setBackgroundColor(if (edge) SELECTED_COLOR else if (inside) RANGE_COLOR else Color.TRANSPARENT)
                cell.setOnClickListener { onDayTapped(date) }
            } else {
                cell.text = ""
                cell.setBackgroundColor(Color.TRANSPARENT)
                cell.setOnClickListener(null)
                cell.isClickable = false
            }
        }
    }

    /** Midnight of [dayOfMonth] in the month of [calendar]. */
    private fun day(calendar: Calendar, dayOfMonth: Int): Calendar = Calendar.getInstance().apply {
        clear()
        set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), dayOfMonth)
    }

    companion object {
        /** How a tap selects, for every calendar. */
        @JvmStatic
        var selectionMode = SelectionMode.MODE_RANGE

        private val SELECTED_COLOR = Color.rgb(25, 118, 210)
        private val RANGE_COLOR = Color.rgb(187, 222, 251)
    }
}
