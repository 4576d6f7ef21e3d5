package vn.cyretro.task.gso.utils.extensions

import android.view.View
import vn.cyretro.task.gso.utils.GovCommon

/**
 * click có chặn bấm liên tục (GovCommon.disableView)
 */
fun View.onClick(action: () -> Unit) {
    setOnClickListener {
        GovCommon.disableView(it)
        action.invoke()
    }
}
