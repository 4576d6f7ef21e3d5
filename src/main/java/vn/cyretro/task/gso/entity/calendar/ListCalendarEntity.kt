/*
 * Holds one calendar schedule entry that Gson fills from the JSON keys named in each
 * SerializedName annotation.
 */
package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key missing from the response leaves that field null;
 * dates and times stay as unparsed strings.
 */
data class ListCalendarEntity(
    @SerializedName("ScheduleID") var scheduleID: Int? = null,
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("Content") var content: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("Location") var location: String? = null,
    @SerializedName("StartTime") var startTime: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null
)
