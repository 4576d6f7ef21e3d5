package vn.cyretro.task.gso.entity.member

data class CustomParam(

    var TaskID: Int = -1,

    var UserID: String? = null
)
