/*
 * Carries the fields for adding or editing a calendar entry, mapped by Gson to capitalized JSON
 * keys. Every field is nullable and defaults to null, so a caller sets only what it needs.
 */
package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

data class AddEditCalendarParam(
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("Content") var content: String? = null,
    @SerializedName("StartTime") var startTime: String? = null,
    @SerializedName("Location") var location: String? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("ScheduleID") var scheduleID: Int?=null,
    var StartTimeDate: String? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
)
