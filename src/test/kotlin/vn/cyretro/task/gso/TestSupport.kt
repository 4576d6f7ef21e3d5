package vn.cyretro.task.gso

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

/** Idles the main looper while the app's IO threads work, until the condition holds (or fails after the deadline). */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not met within $timeoutMs ms", condition())
}

/** Text of the app's last MisaToast, or null. */
fun latestToastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

/** Saves credentials (and a session cookie) the way LoginModel does. */
fun saveSession(user: String, password: String, cookie: String? = null) {
    PreferenceHelper.getInstance().put("CACHE_MISA_ID", GovCommon.encrypt(user))
    PreferenceHelper.getInstance().put("CACHE_PASSWORD", GovCommon.encrypt(password))
    cookie?.let { PreferenceHelper.getInstance().put("COOKIE", GovCommon.encrypt(it)) }
}

/** Lets the main looper's clock run (layout frames, delayed posts) while the IO threads work. */
fun settle(ms: Long = 400) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
}

/** The list's row at the position, scrolled into view and laid out. */
fun androidx.recyclerview.widget.RecyclerView.row(position: Int): android.view.View {
    scrollToPosition(position)
    settle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}
