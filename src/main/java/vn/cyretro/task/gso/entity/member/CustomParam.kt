/*
 * Holds a task ID and a user ID, which Gson maps to the JSON keys TaskID and UserID.
 */
package vn.cyretro.task.gso.entity.member

import com.google.gson.annotations.SerializedName

data class CustomParam(

    @SerializedName("TaskID") var taskID: Int = -1,

    @SerializedName("UserID") var userID: String? = null
)
