package vn.cyretro.task.gso

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.PreferenceHelper

/**
 * The README's start: launches the app from its launcher intent under Robolectric (its host here), against the server
 * stand-in, follows the route and prints the screen it lands on. `-Dgso.login=NAME:PASSWORD` signs in on the login
 * screen as a user would. The app's preferences (its saved session) are kept in target/start-session.json between
 * starts, as a phone keeps them between launches. Run only by the start command (surefire excludes it).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val session = File("target/start-session.json")

    @Test
    fun start() {
        // This silences java.util.logging, so the output is just the landed screen.
        java.util.logging.LogManager.getLogManager().reset()
        // The saved session is restored before the launcher activity is built, so that screen sees
        // it from the start.
        restorePreferences()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        screen = follow(screen)
        // Login runs only when the property holds a ':' and the screen has a login button.
        // Everything after the first ':' is the password.
        System.getProperty("gso.login")?.takeIf { it.contains(":") && screen.findViewById<View>(R.id.btnLogin) != null }?.let {
            screen.findViewById<EditText>(R.id.edEmail).setText(it.substringBefore(":"))
            screen.findViewById<EditText>(R.id.edPassword).setText(it.substringAfter(":"))
            screen.findViewById<View>(R.id.btnLogin).performClick()
            screen = follow(screen)
        }
        // The screen gets three seconds to load its data before its text is read.
        settle(3000)
        println("Landed on: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
        latestToastText()?.let { println("Message: $it") }
        savePreferences()
    }

    /** Lets the current screen's route run and returns the activity it starts, if any. */
    private fun follow(from: Activity): Activity {
        // The wait ends as soon as a screen starts or a toast shows. runCatching turns the timeout
        // into "stay on this screen".
        runCatching { waitUntil(8000) { shadowOf(from).peekNextStartedActivity() != null || latestToastText() != null } }
        // Intents without a component are not followed. The recursion continues until a screen
        // starts nothing more.
        val next = shadowOf(from).nextStartedActivity?.takeIf { it.component != null } ?: return from
        return follow(Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get())
    }

    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        runCatching { waitUntil(ms) { System.currentTimeMillis() >= end } }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden and off-screen views add nothing. The EditText case must come before TextView
        // because EditText is a TextView.
        !view.isShown || !view.getGlobalVisibleRect(android.graphics.Rect()) -> emptyList()
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun restorePreferences() {
        if (!session.exists()) return
        // Gson reads every JSON number back as a Double, so numeric entries are restored as Double
        // values.
        val saved: Map<String, Any?> = Gson().fromJson(session.readText(), object : TypeToken<Map<String, Any?>>() {}.type)
        saved.forEach { (key, value) -> PreferenceHelper.getInstance().put(key, value) }
    }

    private fun savePreferences() {
        // With no preferences loaded, an empty object is written.
        session.writeText(Gson().toJson(PreferenceHelper.getInstance().mSharedPreferences?.all ?: emptyMap<String, Any?>()))
    }
}
