package vn.cyretro.task.gso.entity.task

/**
 * @Des nhắc việc
 */
data class RemindTask(

    var UserID: String? = null,
    var TaskID: Int? = null,
    var ReminderType: Int? = ERemindType.NONE.code,
    var State: Int = 1,
    var ReminderDeadline: Int? = 60,
    var ReminderStartTime: Int? = 30

)
