package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

import java.io.Serializable

 class CalendarEntity: Serializable {
    @SerializedName("ScheduleID") var scheduleID: Int? = 0
    @SerializedName("State") var state: Int = 1
    @SerializedName("Title") var title: String? = null
    @SerializedName("FromDate") var fromDate: String? = null
    @SerializedName("ToDate") var toDate: String? = null
    @SerializedName("AttachmentID") var attachmentID: String? = null
    @SerializedName("AttachmentName") var attachmentName: String?=null
    @SerializedName("EditVersion") var editVersion: String? = null
    @SerializedName("IsSelected") var isSelected: Boolean = false
    var isAddItem:Boolean = false
}
