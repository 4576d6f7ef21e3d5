/*
 * Carries a task's start and end dates as strings plus two time-selection flags; IsSelectStartTime
 * is typed Any, not Boolean.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

data class UpdateEndDateParam(
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("EndDate") var endDate: String? = null,
    @SerializedName("IsSelectStartTime") var isSelectStartTime: Any? = null,
    @SerializedName("IsSelectEndTime") var isSelectEndTime: Boolean? = null,
)
