/*
 * Groups one day's calendar entries under its title and start date.
 */
package vn.cyretro.task.gso.entity.calendar

data class CalendarByUserIDEntity(
    var dayTitle: String? = null,
    var startDate: String? = null,
    var entity: List<ListCalendarEntity>? = null
)
