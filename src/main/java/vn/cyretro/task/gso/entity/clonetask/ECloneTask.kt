/*
 * Gives each copyable part of a task a fixed integer value.
 */
package vn.cyretro.task.gso.entity.clonetask

enum class ECloneTask (val value: Int) {
    IMPORTANCE(1),
    DESCRIPTION(2),
    EXECUTOR (3),
    COMBINATION(4),
    DEADLINE(5),
    START_DATE(6),
    ATTACHMENT(7),
    TASK_CHILD(8),
}
