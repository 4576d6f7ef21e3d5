/*
 * Overlay bar that shows a position counter as count/total and reports taps on its cancel icon
 * through the OnClickCancel callback. Every constructor runs initViews, which adds the inflated
 * layout as a child, and errors there or in setCount go to GovCommon.handleException.
 */
package vn.cyretro.task.gso.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon

class OverlayPreview : RelativeLayout {
    var total = 0
    /**
     * Must be assigned before the cancel icon is tapped, because the click lambda reads it outside
     * initViews' try block.
     */
    lateinit var onClickCancel: OnClickCancel

    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        try {
            val mInflater = LayoutInflater.from(context)
            val view = mInflater.inflate(R.layout.overlay_preview, null)
            addView(view)
            findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener {
                onClickCancel.onClickCancel()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs)
    }

    fun setCount(count: Int) {
        try {
            // With total 0 or 1 the counter is hidden, and the text is still written; with total 5
            // and count 2 it reads 2/5.
            if (total <= 1) {
                findViewById<TextView>(R.id.tvCount).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvCount).text =
                "${count}/${total}"
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    interface OnClickCancel {
        fun onClickCancel()
    }
}
