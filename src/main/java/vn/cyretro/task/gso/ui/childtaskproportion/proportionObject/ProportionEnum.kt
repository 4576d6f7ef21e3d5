/*
 * Three item positions, left to right, keyed 0, 1 and 2.
 */
package vn.cyretro.task.gso.ui.childtaskproportion.proportionObject

enum class ProportionEnum(val key: Int) {
    LEFT_ITEM(0),
    MIDDLE_ITEM(1),
    RIGHT_ITEM(2)
}
