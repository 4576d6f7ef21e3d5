package vn.cyretro.task.gso.enums

/**
 * trạng thái đang xử lý, hoàn thành, bị trả lại, quá hạn hoàn thành
 */
enum class TaskStatusCode(val code: Int) {
    Draft(1),
    InComplete(2),
    Complete(3),
    CompletionLate(4),
    NotComplete(5),
    InCompleteOutOfDate(7);

    companion object {
        val DEFAULT = Draft

        fun enumOf(code: Int?): TaskStatusCode {
            return enumValues<TaskStatusCode>().find { it.code == code } ?: DEFAULT
        }
    }
}
