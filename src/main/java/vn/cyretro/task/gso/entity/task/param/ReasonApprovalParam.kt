package vn.cyretro.task.gso.entity.task.param

data class ReasonApprovalParam(
    var TaskID: Int? = null,
    var Limit: Int? = null,
    var Status: Int? = null
)
