/*
 * Robolectric tests for the report tab: per-unit status counts and their pie chart, the unit and
 * role filters kept in preferences, drill-down into paged task lists, a failed load, the default
 * unit, and a refresh while a page is loading. Tasks are added through the app's own API client so
 * the counts move, and tests that add many tasks delete them in finally. Each test signs in
 * through @Before. openReport builds MainActivity and opens the report tab from the bottom bar.
 * drillDown and dialogList read the shared main field, so they need openReport, or the held-server
 * test, to have set it first.
 */
package vn.cyretro.task.gso.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import com.github.mikephil.charting.charts.PieChart
import com.google.gson.Gson
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.CustomProgressDialog
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.report.ReportEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.enums.TaskRoleEnum
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.add.maincontent.MainFragment
import vn.cyretro.task.gso.ui.main.report.ReportFragment
import vn.cyretro.task.gso.ui.main.report.detailreport.DetailReportFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.row
import vn.cyretro.task.gso.setServerData
import vn.cyretro.task.gso.serverData
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.signIn
import vn.cyretro.task.gso.waitFor
import vn.cyretro.task.gso.waitForBackgroundWork
import vn.cyretro.task.gso.waitUntil

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * User ID strings sent as executorID, or inside Combination, when tasks are saved.
     */
    private val an = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0001"
    private val giang = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0005"
    /**
     * Replaced by every openReport call; drillDown and dialogList read the latest one, and reading
     * it before it is set throws.
     */
    private lateinit var main: MainActivity

    /** Keeps a task due today through the app's own API client (saveTask), as the add-task screen does. */
    private fun taskDueToday(name: String, executorID: String, status: Int, combination: String? = null): Int? =
        ServiceRetrofit.newInstance().saveTask(TaskDetailEntity(taskName = name, executorID = executorID, status = status,
            endDate = DateTime.now().toString("yyyy-MM-dd'T'12:00:00.000+07:00"), Combination = combination)).blockingFirst().data?.taskID

    /** Signs in as an.nguyen with the saved credentials, as the app does when its session has ended. */
    @Before
    fun signIn() {
        signIn("an.nguyen", "Secret@123")
    }

    /** Opens the home screen, then the report tab from the bottom bar, and waits for its rows. */
    private fun openReport(): ReportFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainFragment's view can appear after setup returns, so the bottom bar is read only after
        // it exists.
        waitUntil { main.supportFragmentManager.findFragmentByTag("MainFragment")?.view != null }
        val home = main.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        val bar = home.requireView().findViewById<RecyclerView>(R.id.bottomBar)
        // Position 3 is the fourth item of the bottom bar.
        bar.row(3).performClick()
        val report = home.childFragmentManager.fragments.filterIsInstance<ReportFragment>().single()
        // Waits for a second row, then for all background work, so the counts read by the tests
        // are final.
        waitUntil { row(report, 1) != null }
        waitForBackgroundWork()
        return report
    }

    private fun row(report: ReportFragment, position: Int): View? =
        runCatching { report.requireView().findViewById<RecyclerView>(R.id.rcvData).row(position) }.getOrNull()

    /** A row's title and counts: in progress, overdue, not done, done, done late, total. */
    private fun shown(row: View): List<String> =
        listOf(R.id.tvTitle, R.id.tvCountNotDone, R.id.tvNotDoneLater, R.id.tvFail, R.id.tvDone, R.id.tvDoneLater, R.id.tvTotal)
            .map { row.findViewById<TextView>(it).text.toString() }

    /** Taps a row's part and returns the DetailReportFragment it opens, once its tasks have loaded. */
    private fun drillDown(row: View, part: Int): AloneFragmentActivity {
        row.findViewById<View>(part).performClick()
        // The tap is recorded, not started; the screen it asks for is built from that intent.
        val intent: Intent = shadowOf(main).nextStartedActivity
        val detail = Robolectric.buildActivity(AloneFragmentActivity::class.java, intent).setup().get()
        // settle(50) on each poll lets pending work run; the tasks count as loaded once the
        // shimmer placeholder is GONE.
        waitUntil { settle(50); detail.supportFragmentManager.fragments.filterIsInstance<DetailReportFragment>().firstOrNull()?.view?.findViewById<View>(R.id.frmShimmer)?.visibility == View.GONE }
        return detail
    }

    /** The rows' texts ("1. name", ...). */
    private fun taskNames(detail: AloneFragmentActivity): List<String> {
        val list = detail.findViewById<RecyclerView>(R.id.rcvData)
        // Reads every position up to the adapter's item count, not only the rows on screen.
        return (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tvTaskName).text.toString() }
    }

    /** The dialog that the report's last tap opened, once its list shows [count] rows. */
    private fun dialogList(count: Int): RecyclerView {
        // Set inside the predicate, so it holds the list that met the count when the wait ends.
        lateinit var list: RecyclerView
        waitUntil {
            settle(50)
            // Takes the last DialogFragment in main's manager, the one opened by the latest tap,
            // and waits until its list has exactly count rows.
            main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.view?.findViewById<RecyclerView>(R.id.rcvData)
                ?.also { list = it }?.adapter?.itemCount == count
        }
        return list
    }

    @Test
    fun reportCountsTheKeptTasksPerStatusWithOnePieSliceEach() {
        val before = shown(row(openReport(), 1)!!)
        // A new in-progress task (status 2) for this user should raise index 1 of the second row
        // by one.
        taskDueToday("Báo cáo nhanh tuần này", an, status = 2)
        val report = openReport()
        val units = (0..3).map { shown(row(report, it)!!) }
        assertEquals(listOf("Tổng cục Thống kê", "Phòng Tổng hợp", "Phòng Kế hoạch", "Phòng Pháp chế"), units.map { it[0] })
        assertEquals(before[1].toInt() + 1, units[1][1].toInt())
        // Index 6 must equal the sum of the five status counts.
        assertEquals(units[1][6].toInt(), units[1].subList(1, 6).sumOf { it.toInt() })
        // the root unit has no users of its own: its row adds up its units' rows
        assertEquals(units[0][6].toInt(), units.drop(1).sumOf { it[6].toInt() })
        val slices = row(report, 1)!!.findViewById<PieChart>(R.id.pieChart).data!!.dataSet.entries.map { it.y.toInt().toString() }
        // One slice per status, in the same order as the five counts.
        assertEquals(units[1].subList(1, 6), slices)
    }

    @Test
    fun unitAndRoleFiltersAreSavedAndTheCountsFollow() {
        // The task's executor is another user, and the signed-in user takes part only through
        // Combination.
        taskDueToday("Phối hợp khảo sát", giang, status = 2, combination = """[{"UserID":"$an","FullName":"Nguyễn Văn An"}]""")
        val report = openReport()
        report.requireView().findViewById<View>(R.id.lnOrganization).performClick()
        // Four units are listed; row 1 picks the second unit.
        dialogList(4).row(1).findViewById<View>(R.id.lnRoot).performClick()
        // The report has switched to this unit once its second row names a user instead of a unit.
        waitUntil { shown(row(report, 1)!!)[0] == "Nguyễn Văn An" }
        // The chosen unit is stored as JSON under ORGANIZATION_REPORT and read back with Gson.
        assertEquals(11, Gson().fromJson(PreferenceHelper.getInstance().get("ORGANIZATION_REPORT", String::class.java), OrganizationEntity::class.java).organizationUnitID)
        // The chosen unit's view lists the unit first, then its users.
        assertEquals(listOf("Phòng Tổng hợp", "Nguyễn Văn An", "Võ Minh Giang"), (0..2).map { shown(row(report, it)!!)[0] })

        val asExecutor = shown(row(report, 1)!!)
        // The second filter opens a two-option role dialog.
        report.requireView().findViewById<RecyclerView>(R.id.rcvFilter).row(1).performClick()
        dialogList(2).row(1).performClick()   // TaskRoleEnum.RELATION
        // LIST_REPORT_FILTER holds an array of filters, and exactly one of them must be the role
        // filter.
        val saved = Gson().fromJson(PreferenceHelper.getInstance().get("LIST_REPORT_FILTER", String::class.java), Array<ListTaskFilterEntity>::class.java)
        assertEquals(TaskRoleEnum.RELATION.code, saved.single { it.type == TaskFilterEnum.ROLE }.id)
        // Counts are compared with those taken under the executor role, so the wait ends when the
        // relation role's counts arrive.
        waitUntil { shown(row(report, 1)!!) != asExecutor }
        val names = taskNames(drillDown(row(report, 1)!!, R.id.rlInComplete))
        assertTrue(names.any { it.endsWith(". Phối hợp khảo sát") })
        // The in-progress part lists the Combination task, and as many tasks as its count shows.
        assertEquals(shown(row(report, 1)!!)[1].toInt(), names.size)
    }

    @Test
    fun drillDownListsExactlyTheCountedTasksPageByPageAndOpensOne() {
        // Its ID is kept for the bundle check at the end.
        val taskID = taskDueToday("Kiểm tra dữ liệu đầu vào", an, status = 2)
        // more than one page (30) behind the row; deleted afterwards so that other tests' lists keep their rows
        val extra = (1..31).map { taskDueToday("Số liệu bổ sung $it", an, status = 2) }
        try {
            val report = openReport()
            val counted = shown(row(report, 1)!!)[6].toInt()
            val detail = drillDown(row(report, 1)!!, R.id.rlTotal)
            val list = detail.findViewById<RecyclerView>(R.id.rcvData)
            // The first page holds 30 tasks, so 31 extras force at least one more page.
            assertEquals(30, list.adapter!!.itemCount)
            // Each poll reaches for the last loaded row, which brings the list's end into view and
            // pulls in the next page, until the list holds every counted task.
            waitUntil { list.row(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == counted }
            val names = taskNames(detail)
            assertEquals(counted, names.size)
            // Rows read "n. name"; substringAfter strips the number before comparing.
            assertTrue(names.map { it.substringAfter(". ") }.containsAll((1..31).map { "Số liệu bổ sung $it" }))
            val position = names.indexOfFirst { it.endsWith(". Kiểm tra dữ liệu đầu vào") }
            list.row(position).findViewById<View>(R.id.lnRoot).performClick()
            val opened = shadowOf(detail).nextStartedActivity
            assertEquals(TaskDetailFragment::class.java.name, opened.getStringExtra("fragment_name"))
            // Bundle does not override equals, so the argument bundles are compared through
            // toString.
            assertEquals(TaskDetailFragment.newBundle(taskID).toString(), opened.getBundleExtra("ARGS").toString())
        } finally {
            extra.forEach { ServiceRetrofit.newInstance().deleteTask(it).blockingFirst() }
        }
    }

    @Test
    fun aReportThatFailsToLoadClearsItsLoading() {
        val report = openReport()
        // The unit dialog is opened while the server still answers, so its four units load before
        // the data is broken.
        report.requireView().findViewById<View>(R.id.lnOrganization).performClick()
        val units = dialogList(4)
        val tasks = setServerData("Tasks", "\"unreadable\"")   // the report's request fails on the server
        try {
            units.row(1).findViewById<View>(R.id.lnRoot).performClick()
            // The progress dialog is already showing right after the tap, before the failing
            // request has answered.
            assertTrue(ShadowDialog.getShownDialogs().any { it is CustomProgressDialog && it.isShowing })
            waitForBackgroundWork()
        } finally {
            // Restored before the final check, so a failed assertion cannot leave later tests with
            // broken task data.
            setServerData("Tasks", tasks)
        }
        // Once the failed request is done, no progress dialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it is CustomProgressDialog && it.isShowing })
    }

    @Test
    fun withNoSavedUnitTheReportShowsOnlyTheUnitItLoads() {
        // An empty value stands for no saved unit.
        PreferenceHelper.getInstance().put("ORGANIZATION_REPORT", "")
        val shown = mutableListOf<String?>()
        serverData { _, _ ->   // while the server's data is held it answers nothing: the report's list is watched from the start
            main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val list = waitFor(main.supportFragmentManager, ReportFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rcvData)
            val adapter = list.adapter as MultiTypeAdapter
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Records the first row's name on every full data change; range notifications are
                // not counted.
                override fun onChanged() { shown += (adapter.items.firstOrNull() as? ReportEntity)?.name }
            })
        }
        waitForBackgroundWork()
        // Exactly one full change, and it shows the root unit.
        assertEquals(listOf("Tổng cục Thống kê"), shown)
    }

    @Test
    fun pullToRefreshWhileTheNextPageLoadsReloadsTheFirstPage() {
        val extra = (1..31).map { taskDueToday("Làm mới báo cáo $it", an, status = 2) }
        try {
            val detail = drillDown(row(openReport(), 1)!!, R.id.rlTotal)
            val list = detail.findViewById<RecyclerView>(R.id.rcvData)
            val adapter = list.adapter as MultiTypeAdapter
            // Task IDs of the first page, in order, to compare with what the refresh shows.
            val firstPage = adapter.items.map { (it as TaskDetailEntity).taskID }
            val shown = mutableListOf<List<Int?>>()
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() { shown += adapter.items.map { (it as TaskDetailEntity).taskID } }
            })
            settle()
            list.scrollBy(0, 100000)   // near the end: the next page is asked for
            val swipe = detail.findViewById<SwipeRefreshLayout>(R.id.swMain)
            // mListener is private, so it is read by reflection and onRefresh is called directly,
            // as a pull gesture would.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()   // before that page has answered
            waitForBackgroundWork()
            // The list must at some point show exactly the first page again, in the same order.
            assertTrue(shown.contains(firstPage))
        } finally {
            extra.forEach { ServiceRetrofit.newInstance().deleteTask(it).blockingFirst() }
        }
    }
}
