/*
 * Mutable holder of GroupIDs as a single nullable string, null unless supplied.
 */
package vn.cyretro.task.gso.entity.task.param

data class GetEmployeesOfGroupParam(var GroupIDs:String? = null)
