package vn.cyretro.task.gso.entity.comment

class ParamGetLog(
    var MaxDateTime: String? = null,
    var Pagesize: Int = 2,
    var TaskID: Int? = null
)
