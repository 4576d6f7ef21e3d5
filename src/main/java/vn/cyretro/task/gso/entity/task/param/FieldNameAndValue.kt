/*
 * Mutable holder of four optional task fields; any left unset stays null.
 */
package vn.cyretro.task.gso.entity.task.param

data class FieldNameAndValue(var Process:Int? = null,var TaskName:String? = null,var Description:String? = null,var Priority:Int? = null)
