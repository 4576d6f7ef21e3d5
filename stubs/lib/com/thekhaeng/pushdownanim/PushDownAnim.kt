// Stand-in for PushDownAnim (not served by any registry here): scales a view down while it is pressed and forwards its clicks.
package com.thekhaeng.pushdownanim

import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class PushDownAnim private constructor(private val view: View) {

    private var scale = 0.97f
    private var durationPush = 50L
    private var durationRelease = 125L
    private var interpolatorPush: TimeInterpolator = DEFAULT_INTERPOLATOR
    private var interpolatorRelease: TimeInterpolator = DEFAULT_INTERPOLATOR

    /** Animates on press and release, and leaves the touch to the view so that its click still happens. */
    @SuppressLint("ClickableViewAccessibility")
    private fun attach(): PushDownAnim {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> animate(v, scale, durationPush, interpolatorPush)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate(v, 1f, durationRelease, interpolatorRelease)
            }
            false
        }
        return this
    }

    private fun animate(v: View, to: Float, duration: Long, interpolator: TimeInterpolator) {
        v.animate().cancel()
        v.animate().scaleX(to).scaleY(to).setDuration(duration).setInterpolator(interpolator).start()
    }

    /** The only [mode] here is 0, "scale": the pressed view shrinks to [scale] of its size. */
    fun setScale(mode: Int, scale: Float): PushDownAnim {
        this.scale = scale
        return this
    }

    fun setDurationPush(duration: Long): PushDownAnim {
        durationPush = duration
        return this
    }

    fun setDurationRelease(duration: Long): PushDownAnim {
        durationRelease = duration
        return this
    }

    fun setInterpolatorPush(interpolator: TimeInterpolator): PushDownAnim {
        interpolatorPush = interpolator
        return this
    }

    fun setInterpolatorRelease(interpolator: TimeInterpolator): PushDownAnim {
        interpolatorRelease = interpolator
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener?): PushDownAnim {
        view.setOnClickListener(listener)
        return this
    }

    companion object {
        @JvmField
        val DEFAULT_INTERPOLATOR: TimeInterpolator = AccelerateDecelerateInterpolator()

        @JvmStatic
        fun setPushDownAnimTo(view: View): PushDownAnim = PushDownAnim(view).attach()
    }
}
