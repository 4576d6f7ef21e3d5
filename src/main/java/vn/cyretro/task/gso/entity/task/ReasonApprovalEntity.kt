package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * @Des lý do phê duyệt
 */
data class ReasonApprovalEntity(

    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("Reason") var reason: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    @SerializedName("ApprovalUserID") var approvalUserID: String? = null,
    @SerializedName("ApprovalUserName") var approvalUserName: String? = null,
    @SerializedName("Status") var status: Int? = null

)
