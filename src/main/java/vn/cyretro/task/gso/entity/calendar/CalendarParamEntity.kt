/*
 * Describes a paged query request whose defaults ask for page 1 with 20 items per page.
 */
package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

import com.google.gson.JsonObject

data class CalendarParamEntity(
    @SerializedName("PageSize") var pageSize: Int = 20,
    @SerializedName("PageIndex") var pageIndex: Int = 1,
    var UseSp: Boolean = false,
    @SerializedName("QuickSearch") var quickSearch:JsonObject? = null,
    @SerializedName("CustomParam") var customParam: JsonObject = JsonObject(),
)
