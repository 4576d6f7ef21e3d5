/*
 * Immutable value pairing an integer Weight with a TaskID and its ParentID; equality compares all
 * three.
 */
package vn.cyretro.task.gso.entity.task

data class TaskWeight(val TaskID:Int,val ParentID:Int,val Weight:Int)
