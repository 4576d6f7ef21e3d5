/*
 * Three values, expanded, collapsed and idle, with no behavior attached.
 */
package vn.cyretro.task.gso.customview

enum class State {
    EXPANDED,
    COLLAPSED,
    IDLE
}
