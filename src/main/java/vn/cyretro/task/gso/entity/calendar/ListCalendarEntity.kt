package vn.cyretro.task.gso.entity.calendar

data class ListCalendarEntity(
    var ScheduleID: Int? = null,
    var StartDate: String? = null,
    var Content: String? = null,
    var FullName: String? = null,
    var UserID: String? = null,
    var Location: String? = null,
    var StartTime: String? = null,
    var EditVersion: String? = null,
    var JobTitleName: String? = null
)
