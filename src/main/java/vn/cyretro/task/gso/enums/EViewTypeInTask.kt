/*
 * Two view kinds inside a task: comment entries and log entries.
 */
package vn.cyretro.task.gso.enums

enum class EViewTypeInTask {
    COMMENT,
    LOG
}
