/*
 * Enumerates five task actions, each tied to a fixed integer code.
 */
package vn.cyretro.task.gso.customview.bottomsheet

enum class EMoreTask(val value: Int) {
    REMINDER(1),
    PROPORTION(2),
    DELETE(3),
    CLONE(4),
    FORWARD(5),
}
