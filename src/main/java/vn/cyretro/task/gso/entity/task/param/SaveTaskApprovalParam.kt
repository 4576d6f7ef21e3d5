/*
 * Carries a task ID, a user's ID and full name, an approval user's ID and name, and integer status
 * and state codes, each nullable and written by Gson under its annotated name.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

data class SaveTaskApprovalParam(
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("Status") var status: Int? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("ApprovalUserID") var approvalUserID: String? = null,
    @SerializedName("ApprovalUserName") var approvalUserName: String? = null
)
