package vn.cyretro.task.gso.utils.keyboard

import android.app.Activity

/**
 * báo khi bàn phím mở / đóng trên activity
 */
object KeyboardVisibilityEvent {

    /**
     * listener chỉ được gọi khi trạng thái bàn phím thay đổi
     */
    fun setEventListener(activity: Activity, listener: (isOpen: Boolean) -> Unit) {
        var wasOpened = false
        KeyboardUtils.addKeyboardVisibilityListener(activity.window.decorView, object : KeyboardUtils.OnKeyboardVisibiltyListener {
            override fun onVisibilityChange(isVisible: Boolean) {
                if (isVisible != wasOpened) {
                    wasOpened = isVisible
                    listener.invoke(isVisible)
                }
            }
        })
    }
}
