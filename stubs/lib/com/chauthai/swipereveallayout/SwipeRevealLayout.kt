// Stand-in for SwipeRevealLayout (not served by any registry here): a FrameLayout whose main (last) child slides left on a swipe to reveal the secondary (first) child at the right.
package com.chauthai.swipereveallayout

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** When locked, swipes do nothing. */
    var isDragLocked = false
    var isOpened = false
        private set
    /** Told when a swipe opens or closes the layout (ViewBinderHelper keeps the state). */
    var onStateChanged: ((opened: Boolean) -> Unit)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var downTranslation = 0f

    private val mainView: View get() = getChildAt(childCount - 1)
    private val secondaryView: View get() = getChildAt(0)
    private val revealWidth: Float get() = secondaryView.width.toFloat()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val secondary = secondaryView
        secondary.layout(width - secondary.measuredWidth, secondary.top, width, secondary.bottom)
        if (changed) mainView.translationX = if (isOpened) -revealWidth else 0f
    }

    fun open(animate: Boolean) {
        isOpened = true
        slideTo(-revealWidth, animate)
    }

    fun close(animate: Boolean) {
        isOpened = false
        slideTo(0f, animate)
    }

    private fun slideTo(x: Float, animate: Boolean) {
        if (animate) mainView.animate().translationX(x).setDuration(200).start() else mainView.translationX = x
    }

    /** Takes over the touch once it moves sideways more than up or down. */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (isDragLocked) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTranslation = mainView.translationX
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - downX)
                return dx > touchSlop && dx > abs(event.y - downY)
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isDragLocked) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                mainView.translationX = (downTranslation + event.x - downX).coerceIn(-revealWidth, 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasOpened = isOpened
                if (mainView.translationX < -revealWidth / 2f) open(true) else close(true)
                if (isOpened != wasOpened) onStateChanged?.invoke(isOpened)
            }
        }
        return true
    }
}
