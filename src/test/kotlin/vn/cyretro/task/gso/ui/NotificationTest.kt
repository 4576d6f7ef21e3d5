/*
 * Exercises the notification flow under Robolectric: the bell's paged list and its read filters,
 * marking read, where a tap leads, the unread badge on the task tab, pushes shown through the
 * messaging service, and device token registration. Tests sign in, open home with openHome, then
 * reach the list through openNotifications, which replays the bell's started intent into a new
 * AloneFragmentActivity. Results are checked both in the UI and on the test server, whose unread
 * ids are read through the app's own client and whose device tokens are read from serverData. push
 * builds the messaging service directly, hands it a message and returns the one notification that
 * message added.
 */
package vn.cyretro.task.gso.ui

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.viewpager.CustomViewpager
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.entity.notification.push.FCMListenerService
import vn.cyretro.task.gso.entity.notification.push.FcmInstanceIDListenerService
import vn.cyretro.task.gso.givePushToken
import vn.cyretro.task.gso.serverData
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.signIn
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.list.MainListFragment
import vn.cyretro.task.gso.ui.main.notification.NotificationFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.row
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.viewholder.LoadingBinder
import vn.cyretro.task.gso.waitForBackgroundWork
import vn.cyretro.task.gso.waitUntil

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * JUnit applies this rule around each test in the class.
     */
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * A getter so it always returns the current test's application, cast to the app's own class.
     */
    private val app: GovApplication get() = RuntimeEnvironment.getApplication() as GovApplication

    /** Starts home as a fresh app would (EventBus outlives the test's app here, so its sticky events are dropped first). */
    private fun openHome(intent: Intent? = null): MainActivity {
        // Must run before buildActivity, since anything registering during create would otherwise
        // receive a sticky event left by an earlier test.
        EventBus.getDefault().removeAllStickyEvents()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun tabs(main: MainActivity): MainListFragment {
        // The task tab is nested in the home fragment's child manager, so both views are waited on
        // in turn; first is taken if several exist.
        waitUntil { main.supportFragmentManager.findFragmentByTag("MainFragment")?.view != null }
        val home = main.supportFragmentManager.findFragmentByTag("MainFragment")!!
        waitUntil { home.childFragmentManager.fragments.any { it is MainListFragment && it.view != null } }
        return home.childFragmentManager.fragments.filterIsInstance<MainListFragment>().first()
    }

    /**
     * Null when the count view is hidden, so "no unread" is checked as null, not as a zero text.
     */
    private fun badge(main: MainActivity): String? =
        tabs(main).requireView().findViewById<TextView>(R.id.tvCount).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** Taps the bell on the task tab and opens the screen it starts; waits for the first page. */
    private fun openNotifications(main: MainActivity): NotificationFragment {
        tabs(main).requireView().findViewById<View>(R.id.ivNotify).performClick()
        // The bell starts an activity instead of showing a fragment in place; the recorded intent
        // is replayed to build the activity that hosts the list.
        val alone = Robolectric.buildActivity(AloneFragmentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitUntil { alone.supportFragmentManager.fragments.any { it is NotificationFragment } }
        val list = alone.supportFragmentManager.fragments.filterIsInstance<NotificationFragment>().first()
        // A non-empty list means the first page has come back.
        waitUntil { list.items.isNotEmpty() }
        return list
    }

    /**
     * Casts every item, so it throws while a loading row is among them; callers first wait until
     * the last item is a NotificationEntity.
     */
    private fun rows(list: NotificationFragment) = list.items.map { (it as NotificationEntity).notificationID }

    private fun tap(list: NotificationFragment, position: Int) {
        val rows = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // Rows bind only after layout, so the holder is polled for before the tap.
        waitUntil { rows.findViewHolderForAdapterPosition(position) != null }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Picks an entry of the filter popup (tvAll, tvNotRead, tvMarkAsReadAll). */
    private fun filter(list: NotificationFragment, entry: Int) {
        list.requireView().findViewById<View>(R.id.lnFilter).performClick()
        // The filter menu is a PopupWindow, and Robolectric keeps the latest one on the
        // application's shadow, so the entry is found in its content view.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(entry).performClick()
    }

    /** The signed-in user's unread notification ids, asked of the server through the app's own client. */
    private fun unreadOnServer(): List<Int?> =
        ServiceRetrofit.newInstance().getListNotification(null, 0, 100, "TASKGOV", null, "false").blockingFirst().data!!.map { it.notificationID }

    /**
     * The task id travels in a Bundle under ARGS, read untyped; tests compare it with an Int.
     */
    private fun taskIdOpened(intent: Intent): Any? = intent.getBundleExtra("ARGS")?.get("KEY_TASK_ID")

    private fun push(vararg data: Pair<String, String>): Notification {
        val manager = app.getSystemService(NotificationManager::class.java)
        // The notifications present before the call are remembered and compared by identity, so
        // the new one is found even while earlier ones remain.
        val before = shadowOf(manager).allNotifications
        Robolectric.buildService(FCMListenerService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("gso@fcm.googleapis.com").setData(mapOf(*data)).build())
        // single fails if the message posted no notification or more than one.
        return shadowOf(manager).allNotifications.single { shown -> before.none { it === shown } }
    }

    /** The push token the server keeps for the signed-in user's device. */
    private fun deviceToken() = serverData().getAsJsonArray("Devices")?.map { it.asJsonObject }
        ?.firstOrNull { it["UserID"].asString == GovCommon.getCacheUser().userID }?.get("DeviceToken")?.asString

    @Test
    fun bellListsNewestFirstLoadsNextPageAndFiltersUnread() {
        signIn("giang.vo", "Giang@2024")
        val list = openNotifications(openHome())
        // The first page holds 20 rows, ids 122 down to 103, newest first.
        assertEquals((122 downTo 103).toList(), rows(list))
        val rcv = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        waitUntil { rcv.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Nguyễn Văn An assigned you the task Điều tra lao động việc làm",
            rcv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvNotificationContent).text.toString())

        // A large scroll reaches the bottom, which asks for the next page.
        rcv.scrollBy(0, 100000)
        // 22 items with a NotificationEntity last means the loading row gave way to the last two
        // rows, 102 and 101.
        waitUntil { list.items.size == 22 && list.items.last() is NotificationEntity }
        assertEquals((122 downTo 101).toList(), rows(list))

        // The unread filter reloads with seven ids, every third one from 119 down to 101, still
        // newest first.
        filter(list, R.id.tvNotRead)
        waitUntil { list.items.size == 7 }
        assertEquals(listOf(119, 116, 113, 110, 107, 104, 101), rows(list))
        assertEquals(app.getString(R.string.not_read), list.requireView().findViewById<TextView>(R.id.tvFilter).text.toString())
    }

    @Test
    fun nextPageShowsItsLoadingRowThenItsOwnRows() {
        signIn("giang.vo", "Giang@2024")
        val list = openNotifications(openHome())
        val rcv = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // Lets layout finish so that the scrolls below act on a fully laid-out first page.
        settle()
        // the scroll that asks for the next page, then one more before the next frame: the loading row shows below the last
        rcv.scrollBy(0, 100000)
        rcv.scrollBy(0, 100000)
        // Position 20, right after the 20 rows, holds the loading row while the page is still in
        // flight.
        assertTrue(rcv.findViewHolderForAdapterPosition(20) is LoadingBinder.ViewHolder)

        // the page's rows take its place, the oldest last
        waitUntil { list.items.size == 22 && list.items.last() is NotificationEntity }
        settle()
        // row(21) is the last of the 22 items, the oldest notification.
        assertEquals("Trần Thị Bình changed the due date of Lập kế hoạch công tác năm 2027",
            rcv.row(21).findViewById<TextView>(R.id.tvNotificationContent).text.toString())
    }

    @Test
    fun tapMarksOneReadAndMarkAllClearsTheRest() {
        signIn("hoa.do", "Hoa@2024")
        val main = openHome()
        // This user starts with three unread.
        waitUntil { badge(main) == "3" }
        val list = openNotifications(main)
        tap(list, 0)
        // Tapping the top row leaves two unread on the server, and the badge follows down to 2.
        waitUntil { unreadOnServer() == listOf(203, 202) }
        assertEquals("2", badge(main))

        // Mark-all empties the server's unread, hides the badge and marks every loaded item
        // viewed.
        filter(list, R.id.tvMarkAsReadAll)
        waitUntil { unreadOnServer().isEmpty() }
        waitUntil { badge(main) == null }
        waitUntil { list.items.all { (it as NotificationEntity).isView == true } }
    }

    @Test
    fun tapOpensTaskDetailOrTheBossCalendar() {
        signIn("giang.vo", "Giang@2024")
        val main = openHome()
        val list = openNotifications(main)
        // A task notification starts an activity naming TaskDetailFragment, with task id 8 in
        // ARGS.
        tap(list, 0)
        val detail = shadowOf(list.requireActivity()).nextStartedActivity
        assertEquals(TaskDetailFragment::class.java.name, detail.getStringExtra("fragment_name"))
        assertEquals(8, taskIdOpened(detail))

        // The second row instead switches the home pager to page 1 and finishes the list's
        // activity.
        tap(list, 1)
        val pages = main.supportFragmentManager.findFragmentByTag("MainFragment")!!.requireView().findViewById<CustomViewpager>(R.id.vpMain)
        waitUntil { pages.currentItem == 1 }
        assertTrue(list.requireActivity().isFinishing)
    }

    @Test
    fun taskTabBellShowsServersUnreadCount() {
        signIn("giang.vo", "Giang@2024")
        val main = openHome()
        // The badge shows the server's unread count, seven here, the same seven ids the unread
        // filter lists.
        waitUntil { badge(main) == "7" }
    }

    @Test
    fun pushInFrontRaisesBadgeAndItsTapOpensTaskMarkedViewed() {
        signIn("binh.tran", "Binh@2024")
        val main = openHome()
        waitUntil { badge(main) == "2" }
        // The alert carries bold tags, which the shown text drops.
        val shown = push("alert" to "Đỗ Thị Hoa commented on <b>Điều tra lao động việc làm</b>", "NotificationID" to "302",
            "NotificationMongoID" to "302", "actionType" to "TaskGov_Comment_Task", "TaskID" to "8")
        assertEquals("Channel_NewsFeed", shown.channelId)
        assertEquals("Đỗ Thị Hoa commented on Điều tra lao động việc làm", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A push while home is open raises the badge from 2 to 3.
        waitUntil { badge(main) == "3" }

        // savedIntent is the Intent the PendingIntent wraps; with the app open it targets
        // AloneFragmentActivity directly.
        val tapped = shadowOf(shown.contentIntent).savedIntent
        assertEquals(AloneFragmentActivity::class.java.name, tapped.component?.className)
        val alone = Robolectric.buildActivity(AloneFragmentActivity::class.java, tapped).setup().get()
        waitUntil { alone.supportFragmentManager.fragments.any { it is TaskDetailFragment } }
        assertEquals(8, alone.supportFragmentManager.fragments.filterIsInstance<TaskDetailFragment>().single().arguments?.get("KEY_TASK_ID"))
        // Opening the task from the push marks notification 302 read on the server.
        waitUntil { 302 !in unreadOnServer() }

        // a second push's tap carries its own notification, not the first one's
        val next = push("alert" to "Đỗ Thị Hoa commented on another task", "NotificationID" to "303", "NotificationMongoID" to "303",
            "actionType" to "TaskGov_Comment_Task", "TaskID" to "9")
        // The NOTIFICATION_ITEM extra carries the second push's id, so each PendingIntent keeps
        // its own extras.
        assertTrue(shadowOf(next.contentIntent).savedIntent.getStringExtra("NOTIFICATION_ITEM")!!.contains("303"))
    }

    @Test
    fun pushInBackgroundShowsScheduleTextAndTapOpensTaskThroughHome() {
        signIn("an.nguyen", "Secret@123")
        // A schedule push: its text is built from the message JSON's SenderName through a string
        // resource, and no tap action is set.
        val schedule = push("actionType" to "TasGov_Update_Working_Schedule", "NotificationID" to "401",
            "message" to "{\"SenderName\":\"Đỗ Thị Hoa\",\"UserID\":\"7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0001\"}")
        assertEquals(app.getString(R.string.update_working_schedule, "Đỗ Thị Hoa"), schedule.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNull(schedule.contentIntent)

        val task = push("alert" to "Đỗ Thị Hoa commented on a task", "NotificationID" to "402", "NotificationMongoID" to "402",
            "actionType" to "TaskGov_Comment_Task", "TaskID" to "6")
        // In this test the tap goes through MainActivity with FROM_PUSH set, and that intent is
        // given to openHome to start home as from the tray.
        val tapped = shadowOf(task.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tapped.component?.className)
        assertTrue(tapped.getBooleanExtra(FCMListenerService.FROM_PUSH, false))
        val main = openHome(tapped)
        waitUntil { badge(main) != null }   // the server's count (an.nguyen: 401 and 402 unread)
        // 1600 ms of looper time lets home's delayed opening of the task run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(TaskDetailFragment::class.java.name, detail.getStringExtra("fragment_name"))
        assertEquals(6, taskIdOpened(detail))
        // Only 401, the schedule push, stays unread once the task's notification 402 has been
        // read.
        waitUntil { unreadOnServer() == listOf(401) }
        // the tapped notification takes one off the badge, once the delay after its read has passed
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        // The badge drops from 2 to 1.
        assertEquals("1", badge(main))
    }

    @Test
    fun eachPushInTrayOpensItsOwnTask() {
        signIn("an.nguyen", "Secret@123")
        val first = push("alert" to "Đỗ Thị Hoa commented on a task", "NotificationID" to "402", "NotificationMongoID" to "402",
            "actionType" to "TaskGov_Comment_Task", "TaskID" to "6")
        push("alert" to "Đỗ Thị Hoa commented on another task", "NotificationID" to "403", "NotificationMongoID" to "403",
            "actionType" to "TaskGov_Comment_Task", "TaskID" to "7")
        // PUSH_DATA holds the message as JSON; the first notification still carries task 6 after a
        // second push with task 7.
        val data = shadowOf(first.contentIntent).savedIntent.getStringExtra(FCMListenerService.PUSH_DATA)
        assertEquals("6", Gson().fromJson(data, NotificationEntity::class.java).taskID)
    }

    @Test
    fun signInRegistersDeviceOnceAndTokenRefreshRegistersAgain() {
        signIn("giang.vo", "Giang@2024")
        givePushToken("giang-token-1")
        openHome()
        // 2600 ms of looper time covers a registration that home runs after a delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        waitUntil { deviceToken() == "giang-token-1" }
        // The NEED_REGISTER_DEVICE flag turns false once registration is done.
        waitUntil { PreferenceHelper.getInstance().get("NEED_REGISTER_DEVICE", Boolean::class.java) == false }

        givePushToken("giang-token-2")
        // With the flag false, a later check does not register the new token.
        LoginModel().checkRegisterDevice()
        waitForBackgroundWork()
        assertEquals("giang-token-1", deviceToken())

        // A token refresh registers the new token, and the server then no longer keeps the old
        // one.
        Robolectric.buildService(FcmInstanceIDListenerService::class.java).create().get().onTokenRefresh()
        waitUntil { deviceToken() == "giang-token-2" }
        waitUntil { PreferenceHelper.getInstance().get("NEED_REGISTER_DEVICE", Boolean::class.java) == false }
        assertFalse(serverData().getAsJsonArray("Devices").any { it.asJsonObject["DeviceToken"].asString == "giang-token-1" })
    }
}
