package vn.cyretro.task.gso.utils

import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

/**
 * hiệu ứng dùng chung
 */
object AnimationUtilities {

    /**
     * rung ngang ô nhập khi dữ liệu lỗi
     */
    fun shakeError(): Animation {
        val shake = TranslateAnimation(0f, 10f, 0f, 0f)
        shake.duration = 500
        shake.interpolator = CycleInterpolator(7f)
        return shake
    }
}
