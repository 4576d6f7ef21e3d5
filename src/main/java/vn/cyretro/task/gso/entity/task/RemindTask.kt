package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.gso.enums.ModelSateEnum

/**
 * @Des nhắc việc
 */
data class RemindTask(

    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("ReminderType") var reminderType: Int? = ERemindType.NONE.code,
    @SerializedName("State") var state: Int = ModelSateEnum.Insert.code,
    @SerializedName("ReminderDeadline") var reminderDeadline: Int? = 60,
    @SerializedName("ReminderStartTime") var reminderStartTime: Int? = 30

)
