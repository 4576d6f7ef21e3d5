/*
 * Holds a task ID and star rating, serialized by Gson under capitalized JSON keys.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

data class UpdateRatingBarParam(
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("RatingStar") var ratingStar: Int? = null
)
