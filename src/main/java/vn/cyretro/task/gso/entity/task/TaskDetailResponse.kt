/*
 * Gson fills these from the reply's "TaskParent" and "Task" keys; either stays null when absent.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

data class TaskDetailResponse(
    @SerializedName("TaskParent") var taskParent: TaskParent? = null,
    @SerializedName("Task") var task: TaskDetailEntity? = null
)
