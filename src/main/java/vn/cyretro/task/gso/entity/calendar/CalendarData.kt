/*
 * Maps one page of a calendar response: the PageData entry list and the Total count, both
 * nullable.
 */
package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CalendarData {
        @SerializedName("PageData") var pageData : ArrayList<CalendarEntity>?=null
        @SerializedName("Total") var total : Int?=null
}
