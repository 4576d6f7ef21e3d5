/*
 * Body of task ID, status, reason and rating; CurrentRatingStar serializes under its own field
 * name.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

data class UpdateApprovalParam(
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("Status") var status: Int? = null,
    @SerializedName("Reason") var reason: String? = null,
    var CurrentRatingStar: Int? = null
)
