/*
 * Gson-serialized query parameters for a calendar list request.
 */
package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

/**
 * UseSp has no annotation, so its JSON key is the property name itself; pageSize defaults to -1.
 */
data class ListCalendarParam (
    var UseSp: Boolean = false,
    @SerializedName("QuickSearch") var quickSearch: QuickSearch? = null,
    @SerializedName("CustomParam") var customParam: CustomParam? = null,
    @SerializedName("PageIndex") var pageIndex: Int? = null,
    @SerializedName("PageSize") var pageSize: Int = -1
)
