/*
 * Filter categories, each with a string resource and a code from 0 to 8; enumOf maps codes back,
 * falling back to STATUS on null or no match.
 */
package vn.cyretro.task.gso.enums

import vn.cyretro.task.R

enum class TaskFilterEnum(val text: Int, val code: Int = 0) {
    STATUS(R.string.task_status, 0),
    TYPE(R.string.task_type, 1),
    ROLE(R.string.task_role, 2),
    DEADLINE(R.string.task_deadline, 3),
    CREATE_DATE(R.string.task_create_date, 4),
    SEND_APPROVAL_DATE(R.string.task_send_approval_date, 5),
    TIME(R.string.time, 6),
    /**
     * Shares R.string.time with TIME, so only the code tells them apart.
     */
    CALENDAR(R.string.time, 7),
    RESOURCE(R.string.task_resource, 8);

    companion object {
        fun enumOf(code: Int?): TaskFilterEnum {
            for (value in TaskFilterEnum.values()) {
                if (value.code == code) return value
            }
            return DEFAULT
        }

        val DEFAULT = STATUS
    }
}
