package vn.cyretro.task.gso.entity.task

data class TaskApprovalEntity(
    var TaskApprovalID: Int? = null,
    var UserID:  String? = null,
    var FullName:  String? = null,
    var Description:  String? = null,
    var TaskID: Int? = null,
    var Status:  Int? = null,
    var RevokedDate:  String? = null,
    var RevokeID:  String? = null,
    var RevokeName:  String? = null,
    var ApprovalUserID: String? = null,
    var ApprovalUserName:  String? = null,
    var ApprovalUserEmail:  String? = null,
    var Reason:  String? = null,
    var TenantID: String? = null,
    var CreatedDate:  String? = null,
    var CreatedBy:  String? = null,
    var ModifiedDate:  String? = null,
    var ModifiedBy:  String? = null,
    var EditVersion:  String? = null,
    var State: Int? = null,
    var OldData:  Any? = null,
    var PassWarningCode: Any? = null
)
