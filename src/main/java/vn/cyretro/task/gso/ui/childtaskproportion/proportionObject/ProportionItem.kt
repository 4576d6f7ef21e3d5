/*
 * Holds one row's data for a proportion list: a selection flag, an optional subtask and a row
 * type.
 */
package vn.cyretro.task.gso.ui.childtaskproportion.proportionObject

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

data class ProportionItem(
    var isSelected: Boolean = false,
    val subTask: TaskDetailEntity?,
    val itemType: ProportionEnum
)
