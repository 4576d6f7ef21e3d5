/*
 * Holds one bottom-sheet row's data; its type, an EBottomSheetType code that defaults to TEXT (0),
 * is passed to the Model constructor.
 */
package vn.cyretro.task.gso.entity

import java.io.Serializable
import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.entity.task.RemindTask

data class BottomSheetModel(
    var title: String? = null,
    var detail: String? = null,
    var icon: Int? = null,
    var iconSelect: Int? = null,
    var value: Int? = null,
    var key: String? = null,
    var isSelected: Boolean = false,
    var type: Int = EBottomSheetType.TEXT.code,
    var color: Int = 0,
    var projectType: ETypeCustom? = null,
    var remindTask: RemindTask? = null,
) : Model(type), Serializable
