package vn.cyretro.task.gso.entity.task.param

data class UpdateApprovalParam(
    var TaskID: Int? = null,
    var Status: Int? = null,
    var Reason: String? = null,
    var CurrentRatingStar: Int? = null
)
