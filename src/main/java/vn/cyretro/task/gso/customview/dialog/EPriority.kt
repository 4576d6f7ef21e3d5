package vn.cyretro.task.gso.customview.dialog

/**
 * Task priority levels; a higher value means a higher priority.
 */
enum class EPriority(val value: Int) {
    HIGH(3),
    NORMAL(2),
    LOW(1),
}
