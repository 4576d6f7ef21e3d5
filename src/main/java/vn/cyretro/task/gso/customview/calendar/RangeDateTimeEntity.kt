/*
 * Holds a start and an end date with optional hour and minute parts. buildDateWithHour writes
 * those parts into the Calendar objects in place. A side counts as timed only when both its hour
 * and its date are non-null. Otherwise the start moves to midnight and the end to 23:59:59, so a
 * date-only range spans whole days.
 */
package vn.cyretro.task.gso.customview.calendar

import java.util.Calendar

class RangeDateTimeEntity(
    var startDate: Calendar? = null,
    var endDate: Calendar? = null,
    var startHour: Int? = null,
    var startMinutes: Int? = null,
    var endHour: Int? = null,
    var endMinutes: Int? = null,
    var isChooseFrom: Boolean = false
) {

    /**
     * check is select start hour
     */
    fun isSelectStartHour(): Boolean {
        return (startHour != null && startDate != null)
    }

    /**
     * check is select end hour
     */
    fun isSelectEndHour(): Boolean {
        return (endHour != null && endDate != null)
    }

    /**
     * build date with hour by time type
     */
    fun buildDateWithHour() {
        // Out-of-range values are skipped and leave the Calendar's existing field, and seconds
        // stay untouched. For example, startHour 9 with startMinutes 75 sets only the hour.
        if (isSelectStartHour()) {
            if (startHour != null && (startHour!! in 0..23)) {
                startDate?.set(
                    Calendar.HOUR_OF_DAY, startHour!!
                )
            }
            if (startMinutes != null && (startMinutes!! in 0..59)) {
                startDate?.set(
                    Calendar.MINUTE, startMinutes!!
                )
            }
        } else {
            startDate?.set(
                Calendar.HOUR_OF_DAY, 0
            )
            startDate?.set(
                Calendar.MINUTE, 0
            )
            startDate?.set(
                Calendar.SECOND, 0
            )
            startDate?.set(
                Calendar.MILLISECOND, 0
            )
        }
        if (isSelectEndHour()) {
            if (endHour != null && (endHour!! in 0..23)) {
                endDate?.set(
                    Calendar.HOUR_OF_DAY, endHour!!
                )
            }
            if (endMinutes != null && (endMinutes!! in 0..59)) {
                endDate?.set(
                    Calendar.MINUTE, endMinutes!!
                )
            }
        } else {
            // Milliseconds are set to 0, so the end falls at 23:59:59.000.
            endDate?.set(
                Calendar.HOUR_OF_DAY, 23
            )
            endDate?.set(
                Calendar.MINUTE, 59
            )
            endDate?.set(
                Calendar.SECOND, 59
            )
            endDate?.set(
                Calendar.MILLISECOND, 0
            )
        }
    }
}
