/*
 * Popup option data: Model is built with its no-argument constructor, and the text color defaults
 * to textBlack.
 */
package vn.cyretro.task.gso.entity

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.recyclerviews.Model

class ObjectPopup(
    var option: String? = null,
    var textColor: Int? = R.color.textBlack,
    var code: Int? = null,
    var isSelected: Boolean = false,
    var display: Int? = null
) : Model()
