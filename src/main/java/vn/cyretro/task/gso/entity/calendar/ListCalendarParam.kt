package vn.cyretro.task.gso.entity.calendar

data class ListCalendarParam (
    var UseSp: Boolean = false,
    var QuickSearch: QuickSearch? = null,
    var CustomParam: CustomParam? = null,
    var PageIndex: Int? = null,
    var PageSize: Int = -1
)
