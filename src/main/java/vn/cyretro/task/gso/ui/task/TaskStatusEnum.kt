/*
 * Task statuses, each with a string code and an integer code; enumOf maps an integer code back to
 * its status.
 */
package vn.cyretro.task.gso.ui.task

/**
 * Trạng thái công việc
 */
enum class TaskStatusEnum(val code: String, val codeInt: Int) {

    NEW("NEW", 1),
    DOING("DOING", 2),
    DONE("DONE", 3),
    OUT_DATE("OUT_DATE", 4);

    companion object {
        fun enumOf(codeInt: Int?): TaskStatusEnum {
            for (taskStatusEnum in TaskStatusEnum.values()) {
                if (codeInt != null && taskStatusEnum.codeInt == codeInt) return taskStatusEnum
            }
            // A null or unmatched code falls back to NEW: enumOf(3) gives DONE, but enumOf(9)
            // gives NEW.
            return TaskStatusEnum.NEW
        }
    }
}
