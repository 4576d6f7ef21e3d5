/*
 * LinearLayout that lets an outside listener decide whether touch events are taken from its
 * children, and falls back to the default behaviour when no listener is set.
 */
package vn.cyretro.task.gso.customview.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class TouchLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var mListener: OnInterceptTouchEventListener? = null

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return if (mListener != null) {
            // A true result takes the gesture away from the child views.
            mListener!!.onInterceptTouchEvent(event)
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    fun setOnInterceptTouchEventListener(listener: OnInterceptTouchEventListener?) {
        mListener = listener
    }

    interface OnInterceptTouchEventListener {
        fun onInterceptTouchEvent(event: MotionEvent?): Boolean
    }
}
