package vn.cyretro.task.gso.utils

import java.util.Calendar
import java.util.Date

/**
 * khoảng thời gian của bộ lọc: [0] từ đầu ngày đầu tiên, [1] đến cuối ngày cuối cùng
 * (tuần bắt đầu từ thứ Hai như DateTimeUtil.getFirstDayOfWeek)
 */
object DateTimeHelper {

    private const val ONE_MONTH = 1
    private const val ONE_QUARTER = 3
    private const val ONE_YEAR = 12

    /**
     * thứ Hai của tuần chứa ngày calendar (trả về bản sao)
     */
    fun getFirstDayOfWeek(calendar: Calendar): Calendar {
        val firstDay = calendar.clone() as Calendar
        // This steps back at most six days and keeps the time of day. A Sunday goes back to the
        // Monday six days before it.
        while (firstDay.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            firstDay.add(Calendar.DAY_OF_MONTH, -1)
        }
        return firstDay
    }

    /**
     * cùng một ngày
     */
    fun isSameDay(first: Calendar, second: Calendar): Boolean {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
                first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }

    fun getThisWeek(): Array<Date> = getWeek(0)

    fun getLastWeek(): Array<Date> = getWeek(-1)

    fun getNextWeek(): Array<Date> = getWeek(1)

    fun getThisMonth(date: Date): Array<Date> = getPeriod(date, ONE_MONTH, 0)

    fun getLastMonth(date: Date): Array<Date> = getPeriod(date, ONE_MONTH, -1)

    fun getThisQuarter(date: Date): Array<Date> = getPeriod(date, ONE_QUARTER, 0)

    fun getLastQuarter(date: Date): Array<Date> = getPeriod(date, ONE_QUARTER, -1)

    fun getThisYear(date: Date): Array<Date> = getPeriod(date, ONE_YEAR, 0)

    fun getLastYear(date: Date): Array<Date> = getPeriod(date, ONE_YEAR, -1)

    // tuần hiện tại dịch đi offset tuần
    private fun getWeek(offset: Int): Array<Date> {
        val from = getFirstDayOfWeek(Calendar.getInstance())
        // Moving by WEEK_OF_YEAR shifts by whole weeks, so `from` stays a Monday even across a
        // year end.
        from.add(Calendar.WEEK_OF_YEAR, offset)
        val to = from.clone() as Calendar
        // Monday plus six days gives that week's Sunday.
        to.add(Calendar.DAY_OF_MONTH, 6)
        return getRange(from, to)
    }

    // kỳ dài months tháng (tháng, quý, năm) chứa date, dịch đi offset kỳ
    private fun getPeriod(date: Date, months: Int, offset: Int): Array<Date> {
        val from = Calendar.getInstance()
        from.time = date
        from.set(Calendar.DAY_OF_MONTH, 1)
        // The day is set to 1 before the month changes, so a date like 31 May does not roll over
        // when moved to a 30-day month. Integer division snaps to the period's first month: for a
        // quarter, MONTH 7 (August) gives 7 / 3 * 3 = 6, which is July.
        from.set(Calendar.MONTH, from.get(Calendar.MONTH) / months * months)
        // Calendar carries across year ends: last month from January gives December of the year
        // before.
        from.add(Calendar.MONTH, offset * months)
        val to = from.clone() as Calendar
        // `to` ends on the period's last month. Taking last quarter from 17 August gives 1 April
        // to 30 June.
        to.add(Calendar.MONTH, months - 1)
        // The last day is read after the month is set, so February ends on the 28th or 29th as the
        // year has it.
        to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH))
        return getRange(from, to)
    }

    private fun getRange(from: Calendar, to: Calendar): Array<Date> {
        // This changes `from` and `to` in place. Both are fresh copies made by the callers.
        DateTimeUtil.resetTimeInDayToStart(from)
        DateTimeUtil.resetTimeInDayToEnd(to)
        return arrayOf(from.time, to.time)
    }
}
