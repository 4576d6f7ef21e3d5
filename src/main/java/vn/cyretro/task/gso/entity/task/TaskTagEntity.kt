/*
 * Holds one task tag's id, name, colours, sort order and state, plus an isSelected flag.
 */
package vn.cyretro.task.gso.entity.task

import vn.cyretro.task.gso.customview.recyclerviews.Model

/**
 * isSelected is JVM-transient, so serializers that honour transient fields skip it, but it still
 * counts in equals.
 */
data class TaskTagEntity(var TagID:Int? = 0,var TagName:String? = null,var TextColor:String? = null,var TagColor:String? = null,var SortOrder:Int? = null,var State:Int? = null,@Transient var isSelected : Boolean = false):Model()
