package vn.cyretro.task.gso.entity.calendar

data class CalendarByUserIDEntity(
    var startDate: String? = null,
    var startDate2: String? = null,
    var entity: List<ListCalendarEntity>? = null
)
