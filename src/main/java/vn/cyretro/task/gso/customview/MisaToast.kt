/*
 * Builds a toast whose view is inflated from a custom layout, shows the given message in its text
 * view, and pins it to the top of the screen.
 */
package vn.cyretro.task.gso.customview

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import vn.cyretro.task.R

class MisaToast(
    context: Context?,
    message: String,
    durationToast: Int
) : Toast(context) {

    init {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.custom_toast, null)
        view = layout
        val ttv = layout.findViewById<TextView>(R.id.tvMessage)
        ttv.text = message
        val marginTop = context?.resources?.getDimensionPixelOffset(R.dimen.text_xtiny)
        duration = durationToast
        // The vertical offset comes from a dimension resource; marginTop is null whenever context
        // is null, and the !! then throws.
        setGravity(Gravity.TOP, 0, marginTop!!)
    }
}
