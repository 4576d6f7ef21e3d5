/*
 * Pairs a task ID with a user ID and a unit flag; Gson writes them under capitalized names.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

data class SaveExecutorParam(
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("ExecuteIsUnit") var executeIsUnit: Boolean = false
)
