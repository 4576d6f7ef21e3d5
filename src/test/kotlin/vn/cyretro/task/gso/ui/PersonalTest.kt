/*
 * Robolectric tests drive the personal page, the app-info screen, log out and the start-up version
 * check, using the server data that setServerData and serverData read and replace. Each test signs
 * in first and then reaches its screen the way a user does. openHome builds MainActivity, and
 * openPersonal taps the user header on the list tab and replays the recorded intent in an
 * AloneFragmentActivity. Rows of the page are read through item, which waits until a row is bound.
 * Started screens are not launched for real: their intents are taken from Robolectric shadows and
 * each follow-up screen is built from them.
 */
package vn.cyretro.task.gso.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.cyretro.task.BuildConfig
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.dialog.DialogMessage
import vn.cyretro.task.gso.givePushToken
import vn.cyretro.task.gso.serverData
import vn.cyretro.task.gso.setServerData
import vn.cyretro.task.gso.signIn
import vn.cyretro.task.gso.ui.checkupdate.CheckUpdateVersionActivity
import vn.cyretro.task.gso.ui.login.LoginActivity
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.list.MainListFragment
import vn.cyretro.task.gso.ui.main.personal.PersonalFragment
import vn.cyretro.task.gso.ui.main.personal.product.ProductInfoActivity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.waitForBackgroundWork
import vn.cyretro.task.gso.waitUntil

@RunWith(RobolectricTestRunner::class)
class PersonalTest {
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * A getter, not a stored value, so each read returns the application Robolectric created for
     * the running test.
     */
    private val app: GovApplication get() = RuntimeEnvironment.getApplication() as GovApplication

    /**
     * setup() moves the activity through create, start, resume and visible, so its fragments are
     * attached when it returns.
     */
    private fun openHome(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Taps the user header on the task tab and opens the page it starts. */
    private fun openPersonal(): PersonalFragment {
        val main = openHome()
        // The list tab is a child of the fragment tagged MainFragment and its view can arrive
        // after setup returns, so the click waits for a MainListFragment that has a view.
        waitUntil { main.supportFragmentManager.findFragmentByTag("MainFragment")?.childFragmentManager?.fragments?.any { it is MainListFragment && it.view != null } == true }
        val tab = main.supportFragmentManager.findFragmentByTag("MainFragment")!!.childFragmentManager.fragments.filterIsInstance<MainListFragment>().first()
        tab.requireView().findViewById<View>(R.id.lnUser).performClick()
        // Robolectric records the intent instead of starting it, and nextStartedActivity removes
        // it from the queue, so it can be read only once.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PersonalFragment::class.java.name, intent.getStringExtra("fragment_name"))
        // The page is hosted by AloneFragmentActivity, which is built from the captured intent and
        // its fragment_name extra.
        val alone = Robolectric.buildActivity(AloneFragmentActivity::class.java, intent).setup().get()
        waitUntil { alone.supportFragmentManager.fragments.any { it is PersonalFragment } }
        // single() fails the test if the host holds no PersonalFragment or more than one.
        return alone.supportFragmentManager.fragments.filterIsInstance<PersonalFragment>().single()
    }

    private fun item(page: PersonalFragment, position: Int): View {
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // findViewHolderForAdapterPosition returns null until layout has bound that position, so
        // the row is polled for; a position that never becomes visible would never be found.
        waitUntil { rows.findViewHolderForAdapterPosition(position) != null }
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun viewIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /**
     * Registers a resolver for exactly this intent, so it resolves once checkActivities(true) is
     * on; until then, starting that intent is not accepted as a resolved start.
     */
    private fun answers(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "market.or.browser"; name = "Viewer" } })

    /** LoginActivity, if started since the last look (other starts, like the notification permission request, are passed over). */
    private fun loginStarted(): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == LoginActivity::class.java.name }

    /**
     * The raw stored COOKIE value; the log-out test expects it to be null once the session has
     * ended.
     */
    private fun sessionCookie() = PreferenceHelper.getInstance().get("COOKIE", String::class.java)

    @Test
    fun userHeaderOpensPersonalPageWithUserAndItems() {
        signIn("an.nguyen", "Secret@123")
        val page = openPersonal()
        assertEquals("Nguyễn Văn An", page.requireView().findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("Trưởng phòng - Phòng Tổng hợp", page.requireView().findViewById<TextView>(R.id.tvPosition).text.toString())
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.ivAvatar).visibility)
        val names = (0..2).map { item(page, it).findViewById<TextView>(R.id.tvName).text.toString() }
        // The page is expected to list exactly these three rows in this order: rate app at 0, app
        // info at 1, log out at 2.
        assertEquals(listOf(R.string.personal_rate_app, R.string.personal_app_info, R.string.personal_log_out).map { app.getString(it) }, names)
        assertEquals(3, page.requireView().findViewById<RecyclerView>(R.id.rcvData).adapter!!.itemCount)
    }

    @Test
    fun rateAppOpensMarketOrElseThePlayPage() {
        signIn("binh.tran", "Binh@2024")
        val page = openPersonal()
        val market = viewIntent("market://details?id=vn.cyretro.task.gso")
        val play = viewIntent("http://play.google.com/store/apps/details?id=vn.cyretro.task.gso")
        // From here on, a start is recorded only if some activity resolves the intent, which lets
        // the test choose which link the page can open.
        shadowOf(app).checkActivities(true)
        // Only the store web page resolves at first, so the tap has to fall back from the market
        // link to it.
        answers(play)
        item(page, 0).performClick()
        // Only the data URIs are compared, not the whole intent.
        assertEquals(play.data, shadowOf(page.requireActivity()).nextStartedActivity.data)

        // The play resolver stays registered, so both links now resolve and the market link is
        // expected to win.
        answers(market)
        item(page, 0).performClick()
        assertEquals(market.data, shadowOf(page.requireActivity()).nextStartedActivity.data)
    }

    @Test
    fun appInfoShowsVersionCopyrightAndPolicy() {
        signIn("binh.tran", "Binh@2024")
        val page = openPersonal()
        item(page, 1).performClick()
        val intent = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(ProductInfoActivity::class.java.name, intent.component?.className)
        val info = Robolectric.buildActivity(ProductInfoActivity::class.java, intent).setup().get()
        // The installed version is expected to read 4.9; the version-check tests below count on
        // that same number.
        assertEquals(app.getString(R.string.version, "4.9"), info.findViewById<TextView>(R.id.tvVersion).text.toString())
        // The year is taken from the calendar at run time, so the expected text follows the
        // current year.
        assertEquals("Copyright © ${Calendar.getInstance().get(Calendar.YEAR)} GSO", info.findViewById<TextView>(R.id.tvCopyRight).text.toString())
        info.findViewById<View>(R.id.rlPolicy).performClick()
        val policy = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals("http://www.vendor-site.example/chinh-sach-bao-mat", policy.dataString)
    }

    @Test
    fun logOutAfterConfirmUnregistersDeviceAndKeepsOnlyCredentials() {
        signIn("hoa.do", "Hoa@2024")
        givePushToken("hoa-token")
        var registered: Boolean? = null
        // The device is registered directly through LoginModel so that the server holds a token
        // for this user before log out; the callback gets the Boolean result.
        LoginModel().registerDevice("hoa-token") { registered = it }
        waitUntil { registered == true }
        val userId = GovCommon.getCacheUser().userID
        // Looks up this user's entry in the server's Devices array; it gives null when no entry
        // has this UserID or the entry has no DeviceToken.
        fun tokenOnServer() = serverData().getAsJsonArray("Devices").map { it.asJsonObject }
            .firstOrNull { it["UserID"].asString == userId }?.get("DeviceToken")?.asString
        assertEquals("hoa-token", tokenOnServer())

        val page = openPersonal()
        // Taps the log-out row (position 2) and waits for the confirmation dialog in the host
        // activity; single() fails if two dialogs are stacked.
        fun confirm(on: PersonalFragment = page): DialogMessage {
            item(on, 2).performClick()
            waitUntil { on.requireActivity().supportFragmentManager.fragments.any { it is DialogMessage } }
            return on.requireActivity().supportFragmentManager.fragments.filterIsInstance<DialogMessage>().single()
        }
        // Cancel must change nothing: the dialog goes away, no LoginActivity is started and the
        // cookie is still stored.
        confirm().requireView().findViewById<View>(R.id.tvCancel).performClick()
        waitUntil { page.requireActivity().supportFragmentManager.fragments.none { it is DialogMessage } }
        assertNull(loginStarted())
        assertNotNull(sessionCookie())

        // Accept must start LoginActivity, remove the device from the server, and remove both the
        // cookie and the cached user.
        confirm().requireView().findViewById<View>(R.id.tvAccept).performClick()
        var started: Intent? = null
        waitUntil { loginStarted()?.also { started = it } != null }
        val login = started!!
        // FLAG_ACTIVITY_CLEAR_TASK is tested as one bit, so other flags on the intent do not
        // matter.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(tokenOnServer())
        assertNull(sessionCookie())
        assertNull(PreferenceHelper.getInstance().get("CACHE_USER", String::class.java))
        val screen = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        // The user name stays filled in on the login screen, which is the credential the test name
        // says is kept.
        assertEquals("hoa.do", screen.findViewById<EditText>(R.id.edEmail).text.toString())

        // without a push token there is no device to unregister: the log out goes on
        signIn("hoa.do", "Hoa@2024")
        // A second session with an empty token; a fresh personal page is opened for it, since the
        // first host was left behind by the log out.
        givePushToken("")
        confirm(openPersonal()).requireView().findViewById<View>(R.id.tvAccept).performClick()
        waitUntil { loginStarted() != null }
        assertNull(sessionCookie())
    }

    /** Opens home with the server holding these versions; returns the update screen MainActivity starts, if any. */
    private fun homeWithServerVersions(current: Double, oldest: Double): Intent? {
        // setServerData returns the value it replaced; the finally block puts it back, so later
        // tests see the original versions even if this one fails.
        val kept = setServerData("ClientVersions", """[{"Platform": 1, "Current": $current, "Oldest": $oldest, "WhatNew": "Faster lists"}]""")
        try {
            val main = openHome()
            // Waits for background work to finish, including the version request, before looking
            // at what MainActivity started.
            waitForBackgroundWork()
            // Only the next started intent is examined; it counts just when it targets
            // CheckUpdateVersionActivity, otherwise the result is null.
            return shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == CheckUpdateVersionActivity::class.java.name }
        } finally {
            setServerData("ClientVersions", kept)
        }
    }

    @Test
    fun newerOptionalVersionOffersUpdateNowAndSkip() {
        signIn("binh.tran", "Binh@2024")
        // With current 5.0 and oldest 4.5, the installed 4.9 is older than current but not older
        // than the oldest allowed, so the update is optional.
        val intent = homeWithServerVersions(current = 5.0, oldest = 4.5)!!
        // The default passed here is true, so a missing extra would also fail the check.
        assertFalse(intent.getBooleanExtra("EXTRA_FORCE_UPDATE", true))
        val update = Robolectric.buildActivity(CheckUpdateVersionActivity::class.java, intent).setup().get()
        assertEquals("Faster lists", update.findViewById<TextView>(R.id.tvWhatNews).text.toString().trim())
        update.findViewById<View>(R.id.tvUpdateNow).performClick()
        assertEquals("market://details?id=${BuildConfig.APPLICATION_ID}", shadowOf(update).nextStartedActivity.dataString)
        // Update now opens the market page for this application ID and closes the screen.
        assertTrue(update.isFinishing)

        // A second screen is built from the same intent to test the skip path, since the first one
        // is finishing.
        val again = Robolectric.buildActivity(CheckUpdateVersionActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.tvSkip).visibility)
        again.findViewById<View>(R.id.tvSkip).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun olderThanAllowedForcesUpdateAndCurrentVersionOpensNothing() {
        signIn("binh.tran", "Binh@2024")
        // With oldest 5.0 the installed 4.9 is below the oldest allowed, so the update is forced;
        // the default false means a missing extra fails the check.
        val forced = homeWithServerVersions(current = 5.1, oldest = 5.0)!!
        assertTrue(forced.getBooleanExtra("EXTRA_FORCE_UPDATE", false))
        val update = Robolectric.buildActivity(CheckUpdateVersionActivity::class.java, forced).setup().get()
        assertEquals(View.GONE, update.findViewById<View>(R.id.tvSkip).visibility)

        // Current 4.9 equals the installed version, so no update screen is started.
        assertNull(homeWithServerVersions(current = 4.9, oldest = 4.5))
    }
}
