package vn.cyretro.task.gso.entity.task.param

data class SaveTaskApprovalParam(
    var UserID: String? = null,
    var FullName: String? = null,
    var TaskID: Int? = null,
    var Status: Int? = null,
    var State: Int? = null,
    var ApprovalUserID: String? = null,
    var ApprovalUserName: String? = null
)
