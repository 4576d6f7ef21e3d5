package vn.cyretro.task.gso.entity.calendar

data class CustomParam(
    var FromDate:String? = null,
    var ToDate:String? = null
)
