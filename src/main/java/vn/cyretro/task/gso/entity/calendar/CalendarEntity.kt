package vn.cyretro.task.gso.entity.calendar

import java.io.Serializable

 class CalendarEntity: Serializable {
    var ScheduleID: Int? = 0
    var State: Int = 1
    var Title: String? = null
    var FromDate: String? = null
    var ToDate: String? = null
    var AttachmentID: String? = null
    var AttachmentName: String?=null
    var EditVersion: String? = null
    var IsSelected: Boolean = false
    var isAddItem:Boolean = false
}
