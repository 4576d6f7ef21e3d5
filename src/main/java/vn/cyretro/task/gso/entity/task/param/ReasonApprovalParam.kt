/*
 * Holds optional task ID, limit and status values, which Gson maps to the TaskID, Limit and Status
 * JSON keys.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

data class ReasonApprovalParam(
    @SerializedName("TaskID") var taskID: Int? = null,
    var Limit: Int? = null,
    @SerializedName("Status") var status: Int? = null
)
