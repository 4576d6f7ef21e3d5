/*
 * Choices for applying an upload to no, all, or selected child tasks.
 */
package vn.cyretro.task.gso.enums

enum class EOptionUploadFile() {
    DO_NOT_USE_FOR_CHILD_TASK,
    USE_FOR_ALL_CHILD_TASK,
    SELECT_CHILD_TASK_FOR_USING
}
