/*
 * Robolectric tests for start-up and sign-in: where the launcher goes with and without a saved
 * session, the login screen's checks and server answers, refusal for users without the task app,
 * the forgot-password link, sign-in again after a session has ended, and the home layout for each
 * user's applications. No test signs in beforehand; forgetEarlierScreens runs before each test
 * instead. Screens are built with setup(), their started intents are read from shadows, and toasts
 * are read through latestToastText.
 */
package vn.cyretro.task.gso.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.customview.viewpager.CustomViewpager
import vn.cyretro.task.gso.forgetEarlierScreens
import vn.cyretro.task.gso.latestToastText
import vn.cyretro.task.gso.saveSession
import vn.cyretro.task.gso.ui.login.LoginActivity
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.add.maincontent.MainFragment
import vn.cyretro.task.gso.ui.splash.SplashActivity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.waitUntil

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    private val app: GovApplication get() = RuntimeEnvironment.getApplication() as GovApplication

    /** These tests run without a session: earlier tests' screens must not answer their events (see forgetEarlierScreens). */
    @Before
    fun forgetEarlierTests() = forgetEarlierScreens()

    /**
     * Decrypts the stored COOKIE; when nothing is stored, an empty string is decrypted instead of
     * null.
     */
    private fun cookie() = GovCommon.decrypt(PreferenceHelper.getInstance().get("COOKIE", String::class.java) ?: "")

    private fun launch(): SplashActivity {
        // Taken from the package manager, so the test also checks that SplashActivity is the
        // launcher entry.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** Logs in through LoginActivity as a user would; returns the intent it starts (or null). */
    private fun logInOnScreen(user: String, password: String): Pair<LoginActivity, Intent?> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.widget.EditText>(R.id.edEmail).setText(user)
        login.findViewById<android.widget.EditText>(R.id.edPassword).setText(password)
        login.findViewById<View>(R.id.btnLogin).performClick()
        var started: Intent? = null
        // peekNextStartedActivity leaves the intent queued. runCatching swallows any exception
        // from the wait, so a login that neither starts a screen nor shows a toast within 5000
        // returns a null intent.
        runCatching { waitUntil(5000) { shadowOf(login).peekNextStartedActivity().also { started = it } != null || latestToastText() != null } }
        return login to started
    }

    @Test
    fun launchGoesToLoginWithoutSessionAndHomeWithOne() {
        val first = launch()
        // The splash screen decides after setup returns, so the test waits for its started intent.
        waitUntil { shadowOf(first).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)

        // The cookie is not checked on launch: a saved session alone sends the second launch to
        // home.
        saveSession("an.nguyen", "Secret@123", cookie = "any-saved-session")
        val second = launch()
        waitUntil { shadowOf(second).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component?.className)
    }

    @Test
    fun loginChecksFieldsThenServerAnswer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = login.findViewById<View>(R.id.btnLogin)
        // The checks come in order: an empty user name, then an empty password, then the server's
        // answer.
        button.performClick()
        assertEquals(app.getString(R.string.validate_misa_id), latestToastText())
        login.findViewById<android.widget.EditText>(R.id.edEmail).setText("an.nguyen")
        button.performClick()
        assertEquals(app.getString(R.string.validate_password), latestToastText())

        login.findViewById<android.widget.EditText>(R.id.edPassword).setText("not-the-password")
        button.performClick()
        // A wrong password gets the server's error 102 message as a toast.
        waitUntil { latestToastText() == app.getString(R.string.sub_code_error_102) }
        assertNull(shadowOf(login).peekNextStartedActivity())
        // A refused login starts no screen and stores no cookie.
        assertEquals("", cookie())
    }

    @Test
    fun loginWithRightPasswordSavesSessionAndOpensHome() {
        val (_, started) = logInOnScreen("an.nguyen", "Secret@123")
        assertEquals(MainActivity::class.java.name, started?.component?.className)
        assertTrue(cookie().isNotEmpty())
        // The user name is stored encrypted under CACHE_MISA_ID.
        assertEquals("an.nguyen", GovCommon.decrypt(PreferenceHelper.getInstance().get("CACHE_MISA_ID", String::class.java)!!))
    }

    @Test
    fun loginWithoutTaskAppIsRefused() {
        // A user without the task app is refused with a toast and no screen is started.
        val (_, started) = logInOnScreen("dung.pham", "Dung@2024")
        assertNull(started)
        assertEquals(app.getString(R.string.you_not_permission), latestToastText())
    }

    @Test
    fun forgotPasswordOpensBrowserWithUserName() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.widget.EditText>(R.id.edEmail).setText("binh.tran")
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The user name typed into the field is passed at the end of the browser link.
        assertTrue(intent.dataString!!.endsWith("username=binh.tran"))
    }

    @Test
    fun expiredSessionLogsInAgainAndGoesOn() {
        saveSession("binh.tran", "Binh@2024", cookie = "ended-session")
        // The saved cookie no longer works, so the app logs in again with the saved credentials
        // and loads the user; the stored cookie changes.
        ServiceBusiness.getUserInfo()
        waitUntil { GovCommon.getCacheUser()?.fullName == "Trần Thị Bình" }
        assertNotEquals("ended-session", cookie())
    }

    @Test
    fun expiredSessionWithoutValidCredentialsReturnsToLogin() {
        saveSession("binh.tran", "old-password", cookie = "ended-session")
        // The saved password is wrong, so signing in again fails and the application starts
        // LoginActivity.
        ServiceBusiness.getUserInfo()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun homeShowsTabsAndUserName() {
        val (_, started) = logInOnScreen("an.nguyen", "Secret@123")
        // Home is built from the intent the login screen started.
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        waitUntil { main.supportFragmentManager.findFragmentByTag("MainFragment")?.view != null }
        val home = main.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        val pages = home.requireView().findViewById<CustomViewpager>(R.id.vpMain)
        // Four pages, starting on the first, with the bottom bar visible.
        assertEquals(4, pages.adapter!!.count)
        assertEquals(0, pages.currentItem)
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.bottomBar).visibility)
        waitUntil { main.findViewById<AppCompatTextView>(R.id.tvName)?.text?.toString() == "Nguyễn Văn An" }
    }

    @Test
    fun contactOnlyUserGetsContactsAlone() {
        saveSession("cuong.le", "Cuong@2024", cookie = "ended-session")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This user's applications are only CONTACT, which makes home jump to page 3 and hide the
        // bottom bar.
        waitUntil { GovCommon.getCacheUser()?.applications == "CONTACT" }
        val home = main.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        waitUntil { home.requireView().findViewById<CustomViewpager>(R.id.vpMain).currentItem == 3 }
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.bottomBar).visibility)
    }
}
