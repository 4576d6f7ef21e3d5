package vn.cyretro.task.gso.entity.task

import vn.cyretro.task.gso.customview.recyclerviews.Model

data class TaskApprovalUser(
    var TaskApprovalUserID: Int? = null,
    var TaskApprovalID: Int? = null,
    var UserID: String? = null,
    var FullName: String? = null,
    var ApprovedDate: String? = null,
    var Status: Int? = null,
    var State: Int? = null,
    var Comment: String? = null,
    var Avatar: String? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null
) : Model() {
    @Transient
    var isCreate = false
}
