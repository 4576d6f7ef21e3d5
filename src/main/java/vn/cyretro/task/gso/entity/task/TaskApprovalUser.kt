/*
 * Holds one approver's entry on a task approval as Gson reads it from JSON, with keys set by
 * @SerializedName; the four unannotated fields take their own property names as keys.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

import vn.cyretro.task.gso.customview.recyclerviews.Model

data class TaskApprovalUser(
    @SerializedName("TaskApprovalUserID") var taskApprovalUserID: Int? = null,
    var TaskApprovalID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    var ApprovedDate: String? = null,
    @SerializedName("Status") var status: Int? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("Comment") var comment: String? = null,
    @SerializedName("Avatar") var avatar: String? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null
) : Model() {
    /**
     * Gson neither writes nor reads this transient field, and since it sits outside the
     * constructor, equals, hashCode and copy leave it out.
     */
    @Transient
    var isCreate = false
}
