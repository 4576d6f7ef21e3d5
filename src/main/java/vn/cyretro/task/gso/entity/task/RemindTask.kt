package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * @Des nhắc việc
 */
data class RemindTask(

    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("ReminderType") var reminderType: Int? = ERemindType.NONE.code,
    @SerializedName("State") var state: Int = 1,
    @SerializedName("ReminderDeadline") var reminderDeadline: Int? = 60,
    @SerializedName("ReminderStartTime") var reminderStartTime: Int? = 30

)
