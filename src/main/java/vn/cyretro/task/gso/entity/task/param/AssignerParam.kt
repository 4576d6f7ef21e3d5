/*
 * Mutable holder pairing an optional TaskID with an optional UserID string, both null until set.
 */
package vn.cyretro.task.gso.entity.task.param

data class AssignerParam(var TaskID:Int? = null,var UserID:String? = null)
