package vn.cyretro.task.gso.entity.calendar

import com.google.gson.JsonObject

data class CalendarParamEntity(
    var PageSize: Int = 20,
    var PageIndex: Int = 1,
    var UseSp: Boolean = false,
    var QuickSearch:JsonObject? = null,
    var CustomParam: JsonObject = JsonObject(),
)
