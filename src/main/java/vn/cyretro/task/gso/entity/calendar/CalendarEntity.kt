/*
 * Holds one schedule record with capitalized JSON keys, and is Java Serializable so it can be
 * passed whole.
 */
package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import vn.cyretro.task.gso.enums.ModelSateEnum

 class CalendarEntity: Serializable {
    @SerializedName("ScheduleID") var scheduleID: Int? = 0
    /**
     * A new record starts in the Insert state, taking its code from ModelSateEnum.
     */
    @SerializedName("State") var state: Int = ModelSateEnum.Insert.code
    @SerializedName("Title") var title: String? = null
    @SerializedName("FromDate") var fromDate: String? = null
    @SerializedName("ToDate") var toDate: String? = null
    @SerializedName("AttachmentID") var attachmentID: String? = null
    @SerializedName("AttachmentName") var attachmentName: String?=null
    @SerializedName("EditVersion") var editVersion: String? = null
    @SerializedName("IsSelected") var isSelected: Boolean = false
    /**
     * Has no SerializedName, so Gson maps it under its own field name, isAddItem.
     */
    var isAddItem:Boolean = false
}
