package vn.cyretro.task.gso.entity.task

/**
 * @Des lý do phê duyệt
 */
data class ReasonApprovalEntity(

    var  UserID: String? = null,
    var  Reason: String? = null,
    var  CreatedDate: String? = null,
    var  ApprovalUserID: String? = null,
    var  ApprovalUserName: String? = null,
    var  Status: Int? = null

)
