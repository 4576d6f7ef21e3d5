/*
 * Holds one task approval record as a mutable Gson model, where each property maps to a
 * capitalized JSON key either through @SerializedName or, when unannotated, through the property
 * name itself.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor and keys absent
 * from the JSON stay null; the two Any fields take whatever generic structure Gson builds for
 * their JSON values.
 */
data class TaskApprovalEntity(
    var TaskApprovalID: Int? = null,
    @SerializedName("UserID") var userID:  String? = null,
    @SerializedName("FullName") var fullName:  String? = null,
    @SerializedName("Description") var description:  String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("Status") var status:  Int? = null,
    var RevokedDate:  String? = null,
    var RevokeID:  String? = null,
    var RevokeName:  String? = null,
    @SerializedName("ApprovalUserID") var approvalUserID: String? = null,
    @SerializedName("ApprovalUserName") var approvalUserName:  String? = null,
    var ApprovalUserEmail:  String? = null,
    @SerializedName("Reason") var reason:  String? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("CreatedDate") var createdDate:  String? = null,
    var CreatedBy:  String? = null,
    @SerializedName("ModifiedDate") var modifiedDate:  String? = null,
    var ModifiedBy:  String? = null,
    @SerializedName("EditVersion") var editVersion:  String? = null,
    @SerializedName("State") var state: Int? = null,
    var OldData:  Any? = null,
    var PassWarningCode: Any? = null
)
