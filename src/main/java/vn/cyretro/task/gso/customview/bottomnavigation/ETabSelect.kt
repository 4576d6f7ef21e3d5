/*
 * Names six tabs, each with an integer code from 0 to 5.
 */
package vn.cyretro.task.gso.customview.bottomnavigation

enum class ETabSelect(
    val code: Int
) {
    TASK_INDEX(0),
    APPROVE_INDEX(1),
    ADD_INDEX(2),
    REPORT_INDEX(3),
    NOTIFY_INDEX(4),
    CONTACT(5)
}
