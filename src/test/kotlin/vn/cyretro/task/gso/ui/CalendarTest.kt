/*
 * Exercises the calendar tab of the home screen under Robolectric, on a screen tall enough that a
 * list lays out all its rows. Each test signs in through the app's re-login and saves a calendar
 * filter with a custom day range. It then opens MainActivity on the calendar page and drives the
 * screen by clicking shown texts. Two kinds of entries are covered: bosses' schedule entries,
 * shown in one pager page per boss tab, and document entries in the rcvData list. Their add, edit
 * and detail screens open in AloneFragmentActivity or as fragments. Blocking ServiceRetrofit calls
 * seed entries before a screen opens and check what a save or delete stored. Most helpers first
 * idle the main looper for 50 ms, so the views checked have been laid out with the latest data.
 */
package vn.cyretro.task.gso.ui

import android.app.Activity
import android.Manifest
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboCursor
import org.robolectric.util.ReflectionHelpers
import vn.cyretro.task.gso.ui.main.calendar.AddCalendarFragment
import vn.cyretro.task.gso.entity.calendar.CalendarParamEntity
import com.google.gson.JsonObject
import android.content.Intent
import android.os.Looper
import java.io.File
import java.time.Duration
import android.view.View
import android.widget.EditText
import android.widget.TimePicker
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.calendar.FormTimeDialog
import vn.cyretro.task.gso.customview.dialog.DialogMessage
import vn.cyretro.task.gso.customview.viewpager.CustomViewpager
import vn.cyretro.task.gso.entity.calendar.CalendarEntity
import vn.cyretro.task.gso.entity.calendar.CustomParam
import vn.cyretro.task.gso.entity.calendar.ListCalendarParam
import vn.cyretro.task.gso.ui.main.calendar.addcalendar.AddNewCalendarFragment
import vn.cyretro.task.gso.ui.main.calendar.addcalendar.dialog.DialogChooseEmployee
import vn.cyretro.task.gso.ui.main.calendar.dialog.DialogCalendarAction
import vn.cyretro.task.gso.customview.dialog.ListTaskFilterDialog
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.entity.calendar.AddEditCalendarParam
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.enums.TaskDateEnum
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.saveSession
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.add.maincontent.MainFragment
import vn.cyretro.task.gso.ui.main.calendar.CalendarFragment
import vn.cyretro.task.gso.ui.main.calendar.pager.CalendarDetailPagerFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.waitForBackgroundWork
import vn.cyretro.task.gso.waitUntil

/** A tall screen, so that a list shows all its rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CalendarTest {
    /**
     * JUnit applies this rule around each test method of the class.
     */
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * User ID used as the boss when keeping entries directly through the API.
     */
    private val an = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0001"

    /** Signs in through the app's own re-login, and sets the calendar's time range to the days given (yyyy-MM-dd). */
    private fun signIn(user: String, password: String, from: String, to: String) {
        // saveSession stores the credentials, and reLogin signs in with them; done is set in
        // reLogin's callback, and waitUntil polls it.
        saveSession(user, password)
        var done = false
        LoginModel().reLogin { done = true }
        waitUntil { done }
        // Stored as JSON under CALENDAR_FILTER before any screen opens, so the calendar starts
        // with this custom range. For example, from = 2026-12-07 gives fromDate
        // 2026-12-07T00:00:00.000+00:00.
        val filter = ListTaskFilterEntity(TaskFilterEnum.CALENDAR, TaskDateEnum.CUSTOM.code, "Option")
        filter.fromDate = "${from}T00:00:00.000+00:00"
        filter.toDate = "${to}T00:00:00.000+00:00"
        PreferenceHelper.getInstance().put("CALENDAR_FILTER", GovCommon.convertObjectToJson(filter))
    }

    /** Opens the home screen on the calendar tab and waits for its bosses' tabs. */
    private fun openCalendar(): Pair<MainActivity, CalendarFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainFragment is looked up by its tag and awaited until its view exists, since the pager
        // below lives in that view.
        waitUntil { main.supportFragmentManager.findFragmentByTag("MainFragment")?.view != null }
        val home = main.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        // Page 1 of vpMain holds the calendar.
        home.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpMain).currentItem = 1
        val calendar = home.childFragmentManager.fragments.filterIsInstance<CalendarFragment>().first()
        waitUntil { calendar.requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabCount > 0 }
        // both of its loads of the bosses are in, and the last one's pages laid out
        waitForBackgroundWork()
        // Polls in 50 ms looper steps until selectedPage finds a page with a view; runCatching
        // covers the moments when no page sits at the pager's current offset yet and first throws.
        waitUntil { settle(50); runCatching { selectedPage(calendar).view }.getOrNull() != null }
        return main to calendar
    }

    /**
     * The second boss's user ID, used to seed an entry and as the UserID in the push payload.
     */
    private val hoa = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0006"

    /** Keeps a boss's entry through the app's own API, as another user of the app would. */
    private fun keepEntry(bossId: String, date: String, content: String) {
        // One entry at 10:00 +07:00 on the given day, with state 1; blockingFirst waits for the
        // reply, so the entry exists before the screen loads.
        ServiceRetrofit.newInstance().addEditCalendarByBossID(arrayListOf(AddEditCalendarParam(
            startDate = "${date}T10:00:00.000+07:00", content = content, startTime = "10:00", state = 1, userID = bossId))).blockingFirst()
    }

    /** The server's entries of the bosses on those days. */
    private fun serverContents(from: String, to: String): List<String?> =
        ServiceRetrofit.newInstance().getListCalendarByBoss(ListCalendarParam(customParam = CustomParam(from, to), pageIndex = 1))
            .blockingFirst().data!!.pageData!!.map { it.content }

    /** Opens the screen an activity started (AloneFragmentActivity) and returns it once its fragment shows. */
    private fun openStarted(from: Activity): AloneFragmentActivity {
        // nextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start. Robolectric does not launch started activities on its own, so the intent is
        // built into an activity here.
        val intent: Intent = shadowOf(from).nextStartedActivity
        val alone = Robolectric.buildActivity(AloneFragmentActivity::class.java, intent).setup().get()
        waitUntil { alone.supportFragmentManager.findFragmentById(R.id.frmContainer)?.view != null }
        return alone
    }

    /** In a FormDateDialog: shows the month (MM/yyyy) with its arrows, taps the day and finishes. */
    private fun pickDay(dialog: FormDateDialog, month: String, day: String) {
        val root = dialog.requireView()
        // The shown month is the first shown text of the form two digits, slash, four digits.
        fun shownMonth() = texts(root).first { Regex("\\d\\d/\\d{4}").matches(it) }
        // Turns MM/yyyy into yyyyMM, so string order matches time order: showing 11/2026 while
        // 12/2026 is wanted compares 202611 < 202612 and clicks ">" once.
        fun key(m: String) = m.substring(3) + m.substring(0, 2)
        while (shownMonth() != month) clickText(root, if (key(shownMonth()) < key(month)) ">" else "<")
        // The day must match the whole text, so "3" does not match "13".
        clickText(root, day)
        root.findViewById<View>(R.id.btnFinish).performClick()
    }

    /** Clicks a part (edit or delete) of the schedule row showing the text. */
    private fun clickInRow(calendar: CalendarFragment, text: String, part: Int) {
        // Lets a frame lay out the page; the walk then climbs from the text's view to the row root
        // srlItem, so the clicked part is the one in that same row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        var row: View = findText(selectedPage(calendar).requireView(), text)!!
        while (row.id != R.id.srlItem) row = row.parent as View
        row.findViewById<View>(part).performClick()
    }

    /** Texts shown under a view, once a frame has laid it out. */
    private fun shownTexts(view: View?): List<String> {
        // Idles 50 ms of the main looper first, so the texts read come from a layout of the latest
        // data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return texts(view)
    }

    /**
     * Depth-first in child order. Only shown TextViews count, which leaves out texts on hidden
     * tabs and in gone views; EditText is a TextView, so typed text counts too.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The page of the boss's tab that is selected: the one the pager lays out at its current item (when the bosses
     *  load twice, the second set of pages may all have their menus hidden). */
    private fun selectedPage(calendar: CalendarFragment): CalendarDetailPagerFragment {
        // A ViewPager places page i at left = i × (width + pageMargin). For example, with current
        // item 1, width 400 and margin 0, this picks the page fragment whose view has left 400;
        // first throws if no page is there yet.
        val pager = calendar.requireView().findViewById<CustomViewpager>(R.id.vpContent)
        return calendar.childFragmentManager.fragments.filterIsInstance<CalendarDetailPagerFragment>()
            .first { it.view?.left == pager.currentItem * (pager.width + pager.pageMargin) }
    }

    /**
     * A page without a view gives null here, and texts(null) is an empty list.
     */
    private fun pageTexts(calendar: CalendarFragment): List<String> = shownTexts(selectedPage(calendar).view?.findViewById(R.id.rcvListCalendar))

    private fun selectTab(calendar: CalendarFragment, index: Int) {
        calendar.requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(index)!!.select()
        // Waits until the pager has a laid-out page at the new tab's offset.
        waitUntil { selectedPage(calendar).view != null }
    }

    private inline fun <reified T : Fragment> shown(manager: FragmentManager): T {
        // Waits for a fragment of type T that has a view, then returns the last T in the manager's
        // list, which is the most recently added one when there are several.
        waitUntil { manager.fragments.any { it is T && it.view != null } }
        return manager.fragments.last { it is T } as T
    }

    /** Clicks the view showing the text (or its nearest clickable parent). */
    private fun clickText(root: View, text: String) {
        // If nothing matches, the failure message lists every shown text. The climb stops at the
        // first ancestor with a click listener, since rows often handle clicks on a parent and not
        // on the TextView itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        var view: View = findText(root, text) ?: throw AssertionError("no '$text' in ${texts(root)}")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun findText(view: View, text: String): View? = when {
        // Only a shown TextView whose whole text equals the given text matches; the first one
        // found depth-first wins.
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun bossTabsShowTheirScheduleAndReloadOnRangeAndRefresh() {
        // The range ends on 2026-12-08, so an entry later in that week is not listed until the
        // range is widened.
        signIn("an.nguyen", "Secret@123", "2026-12-07", "2026-12-08")
        val (main, calendar) = openCalendar()
        val tabs = calendar.requireView().findViewById<TabLayout>(R.id.tlTabLayout)
        assertEquals(2, tabs.tabCount)
        // The first tab's custom view shows two texts, checked here in layout order.
        assertEquals(listOf("Trưởng phòng", "Nguyễn Văn An"), texts(tabs.getTabAt(0)!!.customView))
        waitUntil { "Giao ban đầu tuần" in pageTexts(calendar) }
        assertFalse("Làm việc với Cục Thống kê Hà Nội" in pageTexts(calendar))

        // the range 07/12 - 13/12 picked in the filter dialog reloads every tab
        calendar.requireView().findViewById<View>(R.id.lnTime).performClick()
        val filter = shown<ListTaskFilterDialog>(main.supportFragmentManager)
        waitUntil { main.getString(R.string.option) in shownTexts(filter.requireView()) }
        clickText(filter.requireView(), main.getString(R.string.option))
        val dates = shown<FormDateDialog>(main.supportFragmentManager)
        // Taps day 13 in the month the date dialog opens on.
        clickText(dates.requireView(), "13")
        dates.requireView().findViewById<View>(R.id.btnFinish).performClick()
        waitUntil { "Làm việc với Cục Thống kê Hà Nội" in pageTexts(calendar) }
        // The second tab's page must also show its boss's entry for the widened range.
        selectTab(calendar, 1)
        waitUntil { "Duyệt báo cáo quý IV" in pageTexts(calendar) }

        // an entry kept meanwhile shows after a pull to refresh
        keepEntry(hoa, "2026-12-12", "Tiếp đoàn kiểm tra")
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it runs the same reload a pull would, without playing the gesture.
        val refresh = calendar.requireView().findViewById<SwipeRefreshLayout>(R.id.swpCalendarOverview)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { "Tiếp đoàn kiểm tra" in pageTexts(calendar) }
    }

    @Test
    fun addEntryForTwoBossesThenEditIt() {
        signIn("giang.vo", "Giang@2024", "2026-12-14", "2026-12-20")
        val (main, calendar) = openCalendar()
        selectedPage(calendar).requireView().findViewById<View>(R.id.tvAddCalendar).performClick()
        val form = openStarted(main)
        val add = form.supportFragmentManager.findFragmentById(R.id.frmContainer) as AddNewCalendarFragment
        val root = add.requireView()
        // Reads the private mListBoss field by reflection and waits until it holds two bosses
        // before the chooser is opened.
        waitUntil { (AddNewCalendarFragment::class.java.getDeclaredField("mListBoss").apply { isAccessible = true }.get(add) as List<*>).size == 2 }
        root.findViewById<View>(R.id.rlInfoUserCalendar).performClick()
        val bosses = shown<DialogChooseEmployee>(form.supportFragmentManager)
        waitUntil { "Đỗ Thị Hoa" in shownTexts(bosses.requireView()) }
        // Adds a second boss to the selection, so one save keeps the entry for both bosses; the
        // entry is later found on both tabs.
        clickText(bosses.requireView(), "Đỗ Thị Hoa")
        bosses.requireView().findViewById<View>(R.id.btnAcceptChooseBoss).performClick()
        root.findViewById<View>(R.id.lnDueDateCalendar).performClick()
        // shown infers FormDateDialog from pickDay's parameter type.
        pickDay(shown(form.supportFragmentManager), "12/2026", "16")
        root.findViewById<EditText>(R.id.edtContentEnter).setText("Họp giao ban quý")
        root.findViewById<EditText>(R.id.etLocationCalendar).setText("Phòng họp 3")
        // Save stays disabled while no time is set, even with the bosses, day, content and place
        // filled in.
        assertFalse(root.findViewById<View>(R.id.tvSaveCalendar).isEnabled)
        root.findViewById<View>(R.id.llTimeSelect).performClick()
        val time = shown<FormTimeDialog>(add.childFragmentManager)
        // Sets the TimePicker directly; the form then shows the time zero-padded as 09:30.
        time.requireView().findViewById<TimePicker>(R.id.timePicker).apply { hour = 9; minute = 30 }
        time.requireView().findViewById<View>(R.id.btnFinish).performClick()
        waitUntil { root.findViewById<TextView>(R.id.etTimeCalendar).text.toString() == "09:30" }
        assertTrue(root.findViewById<View>(R.id.tvSaveCalendar).isEnabled)
        root.findViewById<View>(R.id.tvSaveCalendar).performClick()
        // Save finishes the form activity, and the calendar page then reloads with the new entry.
        waitUntil { form.isFinishing }
        waitUntil { "Họp giao ban quý" in pageTexts(calendar) }
        assertTrue("09:30" in pageTexts(calendar))
        selectTab(calendar, 1)
        waitUntil { "Họp giao ban quý" in pageTexts(calendar) }

        // the boss's entry edited from its row keeps the new content; the other boss's entry stays
        clickInRow(calendar, "Họp giao ban quý", R.id.llEditCalendar)
        val edit = openStarted(main)
        val editRoot = edit.supportFragmentManager.findFragmentById(R.id.frmContainer)!!.requireView()
        // The edit form opens with the stored location already filled in.
        assertEquals("Phòng họp 3", editRoot.findViewById<EditText>(R.id.etLocationCalendar).text.toString())
        editRoot.findViewById<EditText>(R.id.edtContentEnter).setText("Họp giao ban quý IV")
        editRoot.findViewById<View>(R.id.tvSaveCalendar).performClick()
        waitUntil { edit.isFinishing }
        waitUntil { "Họp giao ban quý IV" in pageTexts(calendar) }
        // The server holds two entries on 16/12, one per boss, and only one was edited; sortedBy
        // fixes their order for the comparison.
        assertEquals(listOf("Họp giao ban quý", "Họp giao ban quý IV"), serverContents("2026-12-16", "2026-12-16").sortedBy { it })
    }

    @Test
    fun userWithoutPermissionSeesNoAdd() {
        signIn("binh.tran", "Binh@2024", "2026-12-07", "2026-12-13")
        val (_, calendar) = openCalendar()
        waitUntil { "Giao ban đầu tuần" in pageTexts(calendar) }
        // This account may not add entries, so the add button is not shown on the selected page.
        assertFalse(selectedPage(calendar).requireView().findViewById<View>(R.id.tvAddCalendar).isShown)
    }

    @Test
    fun listShowsDocumentEntriesAndOpensTheirDetail() {
        signIn("an.nguyen", "Secret@123", "2026-12-07", "2026-12-13")
        val (main, calendar) = openCalendar()
        val list = calendar.requireView().findViewById<View>(R.id.rcvData)
        // Document entries appear in the rcvData list, apart from the bosses' pages.
        waitUntil { "Lịch công tác tuần 50" in shownTexts(list) }
        assertTrue("Lịch trực cơ quan tháng 12" in texts(list))
        clickText(list, "Lịch công tác tuần 50")
        val screen = openStarted(main)
        val detail = screen.supportFragmentManager.findFragmentById(R.id.frmContainer)!!.requireView()
        assertEquals("Lịch công tác tuần 50", detail.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The preview saves the attachment under this name in the app's root directory; the wait
        // ends once the file holds exactly the expected text.
        val file = File(GovCommon.getRootDirPath(screen), "c5d1a0e2-50aa-4b0e-9c1d-000000000050.pdf")
        detail.findViewById<View>(R.id.ivPreview).performClick()
        waitUntil { file.exists() && file.readText() == "%PDF-1.4 Lịch công tác tuần 50" }
    }

    @Test
    fun deleteDocumentEntryFromItsDetailMenu() {
        signIn("an.nguyen", "Secret@123", "2026-12-28", "2026-12-31")
        // Keeps a document entry from 30/12 to 31/12 before the screen opens, inside the saved
        // range of 28/12 to 31/12.
        ServiceRetrofit.newInstance().addEditCalendar(CalendarEntity().apply {
            title = "Lịch trực Tết"; fromDate = "2026-12-30T08:00:00.000+07:00"; toDate = "2026-12-31T17:00:00.000+07:00"
        }).blockingFirst()
        val (main, calendar) = openCalendar()
        val list = calendar.requireView().findViewById<View>(R.id.rcvData)
        waitUntil { "Lịch trực Tết" in shownTexts(list) }
        clickText(list, "Lịch trực Tết")
        val detail = openStarted(main)
        detail.findViewById<View>(R.id.ivMore).performClick()
        // Deleting takes two steps, the action sheet and then a confirm dialog, both in the detail
        // activity's manager.
        shown<DialogCalendarAction>(detail.supportFragmentManager).requireView().findViewById<View>(R.id.lnDelete).performClick()
        shown<DialogMessage>(detail.supportFragmentManager).requireView().findViewById<View>(R.id.tvAccept).performClick()
        waitUntil { detail.isFinishing }
        // After the detail finishes, the list no longer shows the title.
        waitUntil { "Lịch trực Tết" !in shownTexts(list) }
    }

    @Test
    fun deleteEntryFromItsRow() {
        signIn("an.nguyen", "Secret@123", "2026-12-21", "2026-12-27")
        keepEntry(an, "2026-12-22", "Kiểm tra cuối năm")
        val (_, calendar) = openCalendar()
        waitUntil { "Kiểm tra cuối năm" in pageTexts(calendar) }
        clickInRow(calendar, "Kiểm tra cuối năm", R.id.llDeleteCalendar)
        // Deleting from the row first asks for confirmation, with the dialog in the calendar
        // fragment's child manager.
        val confirm = shown<DialogMessage>(calendar.childFragmentManager)
        confirm.requireView().findViewById<View>(R.id.tvAccept).performClick()
        waitUntil { "Kiểm tra cuối năm" !in pageTexts(calendar) }
        // The server check shows the delete was stored, not only removed from the shown list.
        assertFalse("Kiểm tra cuối năm" in serverContents("2026-12-21", "2026-12-27"))
    }

    @Test
    fun thisWeekKeptInAnEarlierWeekShowsTheWeekOfToday() {
        signIn("an.nguyen", "Secret@123", "2026-12-07", "2026-12-13")
        // the range "this week" as the app kept it a week ago
        val monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY)
        val kept = ListTaskFilterEntity(TaskFilterEnum.CALENDAR, TaskDateEnum.THIS_WEEK.code, "This week")
        kept.fromDate = "${monday.minusWeeks(1)}T00:00:00.000+00:00"
        kept.toDate = "${monday.minusDays(1)}T00:00:00.000+00:00"
        PreferenceHelper.getInstance().put("CALENDAR_FILTER", GovCommon.convertObjectToJson(kept))
        // An entry on last week's Monday, which falls inside the kept range but not inside the
        // current week.
        keepEntry(an, monday.minusWeeks(1).toString(), "Họp tuần trước")
        val (_, calendar) = openCalendar()
        // Waits until the page's loading shimmer is gone, so the check below runs on a finished
        // load.
        waitUntil { selectedPage(calendar).requireView().findViewById<View>(R.id.frmShimmerCalendar).visibility == View.GONE }
        // The entry is absent, so the page did not use the stale dates kept with the THIS_WEEK
        // code.
        assertFalse("Họp tuần trước" in pageTexts(calendar))
    }

    @Test
    fun addDocumentEntryWithPickedFile() {
        signIn("an.nguyen", "Secret@123", "2026-11-02", "2026-11-08")
        // FileProvider caches its path strategies in the static sCache, which outlives each test's
        // application; clearing it makes this test build them again.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // granted notifications: else the home screen's own request is the first activity it starts for a result
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val (main, calendar) = openCalendar()
        val list = calendar.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // Position 0 of the list holds the add row; the wait ends once its lnAdd is shown.
        waitUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.lnAdd)?.isShown == true }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.lnAdd).performClick()
        val add = shown<AddCalendarFragment>(main.supportFragmentManager)
        val root = add.requireView()
        root.findViewById<EditText>(R.id.edtName).setText("Lịch công tác tuần 45")
        root.findViewById<View>(R.id.rlFromDate).performClick()
        pickDay(shown(main.supportFragmentManager), "11/2026", "3")
        root.findViewById<View>(R.id.rlToDate).performClick()
        pickDay(shown(main.supportFragmentManager), "11/2026", "6")
        root.findViewById<View>(R.id.tvChooseFile).performClick()
        // Choosing a file starts a chooser for a result, and the wrapped EXTRA_INTENT must be
        // ACTION_OPEN_DOCUMENT.
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
        val bytes = "%PDF-1.4 Lịch công tác tuần 45".toByteArray()
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/tuan-45.pdf")
        // The shadow content resolver answers the uri with a one-row cursor giving the display
        // name, and with a stream of the bytes. The result is then delivered as if that document
        // had been picked.
        shadowOf(main.contentResolver).setCursor(uri, RoboCursor().apply { setColumnNames(listOf(OpenableColumns.DISPLAY_NAME)); setResults(arrayOf(arrayOf<Any>("tuan-45.pdf"))) })
        shadowOf(main.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Save turns enabled once the name, both dates and the file are in.
        waitUntil { root.findViewById<View>(R.id.tvSave).isEnabled }
        root.findViewById<View>(R.id.tvSave).performClick()
        waitUntil { "Lịch công tác tuần 45" in shownTexts(list) }

        // Reads the list back for 2026-11-02 to 2026-11-08 and finds the new entry by title.
        val kept = ServiceRetrofit.newInstance().getListCalendar(CalendarParamEntity(customParam = JsonObject().apply { addProperty("FromDate", "2026-11-02"); addProperty("ToDate", "2026-11-08") }))
            .blockingFirst().data!!.pageData!!.first { it.title == "Lịch công tác tuần 45" }
        assertEquals("tuan-45.pdf", kept.attachmentName)
        val link = GovCommon.getLinkDownLoadFile(kept.attachmentID)
        // Downloads the attachment through the app's own link, sending the link's headers, and
        // checks that the bytes equal the ones picked.
        val connection = URL(link.toStringUrl()).openConnection() as HttpURLConnection
        link.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        assertArrayEquals(bytes, connection.inputStream.use { it.readBytes() })
    }

    @Test
    fun notificationOpensTheBossTab() {
        signIn("an.nguyen", "Secret@123", "2026-12-07", "2026-12-13")
        val (main, calendar) = openCalendar()
        val pages = (main.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment).requireView().findViewById<CustomViewpager>(R.id.vpMain)
        // Moves home to page 0 first, so a switch to page 1 can only come from the push.
        pages.currentItem = 0
        // A push with this action and a UserID in ExtraData; creating AloneFragmentActivity with
        // it must move home to the calendar page and select that user's tab, which is index 1.
        val push = Intent(main, AloneFragmentActivity::class.java).putExtra(AloneFragmentActivity.NOTIFICATION_ITEM,
            "{\"Action\":\"TasGov_Update_Working_Schedule_Edit\",\"ExtraData\":{\"UserID\":\"$hoa\"}}")
        Robolectric.buildActivity(AloneFragmentActivity::class.java, push).create()
        waitUntil { pages.currentItem == 1 }
        assertEquals(1, calendar.requireView().findViewById<CustomViewpager>(R.id.vpContent).currentItem)
    }
}
