package vn.cyretro.task.gso.entity.calendar

data class QuickSearch(
    var SearchValue: String? = ""
)
