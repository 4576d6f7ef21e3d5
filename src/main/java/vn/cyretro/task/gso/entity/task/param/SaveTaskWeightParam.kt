/*
 * Holds a task ID, a process-by-child flag and child task details for one request body.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

data class SaveTaskWeightParam(
    @SerializedName("TaskID") var taskID: Int? = null,
    var IsUpdateProcessByChild: Boolean? = null,
    var TaskChilds: ArrayList<TaskDetailEntity>? = null
)
