package vn.cyretro.task.gso.entity.calendar

data class AddEditCalendarParam(
    var StartDate: String? = null,
    var Content: String? = null,
    var StartTime: String? = null,
    var Location: String? = null,
    var State: Int? = null,
    var FullName: String? = null,
    var UserID: String? = null,
    var ScheduleID: Int?=null,
    var StartTimeDate: String? = null,
    var JobTitleName: String? = null,
)
