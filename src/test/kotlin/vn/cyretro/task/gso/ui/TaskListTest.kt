package vn.cyretro.task.gso.ui

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.task.gso.customview.dialog.ListTaskFilterDialog
import vn.cyretro.task.gso.customview.dialog.OrganizationDialog
import vn.cyretro.task.gso.customview.dialog.ReasonApprovalDialog
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.task.gso.latestToastText
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.add.organization.OrganizationFragment
import vn.cyretro.task.gso.ui.main.approval.ListApprovalFragment
import vn.cyretro.task.gso.ui.main.approval.ListApprovalSearchFragment
import vn.cyretro.task.gso.ui.main.list.ListTaskFragment
import vn.cyretro.task.gso.ui.main.list.ListTaskSearchFragment
import vn.cyretro.task.gso.ui.main.list.MainListFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.find
import vn.cyretro.task.gso.row
import vn.cyretro.task.gso.rowWithText
import vn.cyretro.task.gso.setServerData
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.signIn
import vn.cyretro.task.gso.waitFor
import vn.cyretro.task.gso.waitForBackgroundWork
import vn.cyretro.task.gso.waitUntil

/** The task tab's two lists, their searches, filters and inline changes, against the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TaskListTest {
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in (the saved session has ended, so the app logs in again) and opens the home screen. */
    private fun signIn(user: String, password: String, fullName: String, before: () -> Unit = {}): MainActivity {
        signIn(user, password)
        waitUntil { runCatching { GovCommon.getCacheUser().fullName }.getOrNull() == fullName }
        before()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The tasks the screen's list holds. */
    private fun Fragment.rows(): List<TaskDetailEntity> =
        (requireView().findViewById<RecyclerView>(R.id.rcvData).adapter as MultiTypeAdapter).items.map { it as TaskDetailEntity }

    /** The next activity the screen started of the type. */
    private fun started(activity: FragmentActivity, type: Class<*>) =
        generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == type.name }

    private fun task(id: Int) = ServiceRetrofit.newInstance().getTaskDetail(id).blockingFirst().data!!.task!!

    private fun createTask(name: String, executorId: String?, unit: Int) =
        ServiceRetrofit.newInstance().saveTask(
            TaskDetailEntity(taskName = name, executorID = executorId, organizationUnitID = unit, status = 2)
        ).blockingFirst().data!!

    private fun search(activity: FragmentActivity, words: String) {
        val searchView = activity.findViewById<SearchView>(R.id.searchView)
        searchView.etSearch.setText(words)
        searchView.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Opens the search screen the home screen's search icon starts. */
    private fun openSearch(main: MainActivity): AloneFragmentActivity {
        main.findViewById<View>(R.id.ivSearch).performClick()
        val intent = started(main, AloneFragmentActivity::class.java)
        return Robolectric.buildActivity(AloneFragmentActivity::class.java, intent).setup().get()
    }

    /** Picks a unit in OrganizationDialog (opened from the screen's unit row). */
    private fun pickUnit(activity: FragmentActivity, root: View, unitName: String) {
        root.findViewById<View>(R.id.lnOrganization).performClick()
        val dialog = waitFor(activity.supportFragmentManager, OrganizationDialog::class.java)
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rcvData)
        list.rowWithText(unitName, whole = false).findViewById<View>(R.id.lnRoot).performClick()
        settle()
    }

    /** Scrolls to the end of the first page, which asks for the next one: the rows it adds must be announced to the list
     *  as inserted after the first page's (the list re-reads its count on its next layout, so its rows show either way). */
    private fun nextPageIsInserted(fragment: Fragment) {
        val rcv = fragment.requireView().findViewById<RecyclerView>(R.id.rcvData)
        val inserted = mutableListOf<Pair<Int, Int>>()
        rcv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        rcv.row(29)
        waitUntil { settle(50); fragment.rows().size > 30 }
        assertEquals(listOf(30 to fragment.rows().size - 30), inserted)
    }

    @Test
    fun myTasksShowPageRefreshNextPageAndOpenDetail() {
        val hoa = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0006"
        val main = signIn("hoa.do", "Hoa@2024", "Đỗ Thị Hoa") { repeat(31) { createTask("Phân trang ${it + 1}", hoa, 13) } }
        val list = waitFor(main.supportFragmentManager, ListTaskFragment::class.java)
        waitUntil { list.rows().size == 30 }
        assertTrue(list.rows().all { it.executorID == hoa || it.assignerID == hoa || it.ownerID == hoa })

        // pull to refresh reloads: a task added meanwhile comes first
        val added = createTask("Làm mới danh sách", hoa, 13)
        val swipe = list.requireView().findViewById<SwipeRefreshLayout>(R.id.swMain)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { list.rows().firstOrNull()?.taskID == added.taskID }

        // scrolling to the end of the first page loads the next one
        val rcv = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        nextPageIsInserted(list)
        assertEquals(list.rows().size, list.rows().map { it.taskID }.distinct().size)

        rcv.row(0).findViewById<View>(R.id.lnRoot).performClick()
        val started = started(main, AloneFragmentActivity::class.java)
        assertEquals(TaskDetailFragment::class.java.name, started.getStringExtra("fragment_name"))
        assertEquals(added.taskID, started.getBundleExtra("ARGS")!!.get("KEY_TASK_ID"))
    }

    @Test
    fun filterAndUnitNarrowMyTasks() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        val list = waitFor(main.supportFragmentManager, ListTaskFragment::class.java)
        waitUntil { list.rows().isNotEmpty() }
        val filters = list.requireView().findViewById<RecyclerView>(R.id.rcvFilter)
        filters.row(0).findViewById<View>(R.id.lnRoot).performClick()
        val dialog = waitFor(main.supportFragmentManager, ListTaskFilterDialog::class.java)
        dialog.requireView().findViewById<RecyclerView>(R.id.rcvData)
            .rowWithText(app.getString(R.string.task_status_not_finish), whole = false).findViewById<View>(R.id.lnRoot).performClick()
        assertTrue(PreferenceHelper.getInstance().get("LIST_TASK_FILTER", String::class.java)!!.contains("\"id\":5"))
        waitUntil { list.rows().isNotEmpty() && list.rows().all { it.status == 5 } }

        pickUnit(main, list.requireView(), "Phòng Kế hoạch")
        assertTrue(PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)!!.contains("\"OrganizationUnitID\":12"))
        waitUntil { list.rows().all { it.organizationUnitID == 12 } && list.rows().any { it.taskID == 12 } }
        assertTrue(list.rows().all { it.status == 5 })
    }

    @Test
    fun dueDateAndExecutorChangeFromRow() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        val list = waitFor(main.supportFragmentManager, ListTaskFragment::class.java)
        waitUntil { list.rows().any { it.taskID == 11 } }
        val rcv = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        val position = list.rows().indexOfFirst { it.taskID == 11 }

        rcv.row(position).findViewById<View>(R.id.ivDeadline).performClick()
        val dateDialog = waitFor(main.supportFragmentManager, FormDateDialog::class.java)
        val calendar = dateDialog.requireView().findViewById<View>(R.id.calendar)
        findDay(calendar, "20")!!.performClick()
        dateDialog.requireView().findViewById<View>(R.id.btnFinish).performClick()
        waitUntil { settle(50); task(11).endDate != null }
        assertEquals(20, vn.cyretro.task.gso.utils.DateTimeUtil.getDateFromString(task(11).endDate).dayOfMonth)
        val row = rcv.row(position)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvDeadline).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.ivDeadline).visibility)

        val binh = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0002"
        row.findViewById<View>(R.id.ivChooseAssignee).performClick()
        waitFor(main.supportFragmentManager, ChooseEmployeeDialog::class.java)
        val units = waitFor(main.supportFragmentManager, OrganizationFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rcvData)
        units.rowWithText("Phòng Kế hoạch", whole = false).findViewById<View>(R.id.ivGoToChild).performClick()
        settle()
        units.rowWithText("Trần Thị Bình", whole = false).findViewById<View>(R.id.lnRoot).performClick()
        waitUntil { settle(50); task(11).executorID == binh }
        assertEquals("Trần Thị Bình", list.rows()[position].executorName)
        assertEquals("Phòng Kế hoạch", task(11).executorOrganizationUnitName)
    }

    /** The day cell of the calendar (a cell whose whole text is the day). */
    private fun findDay(view: View, day: String): View? {
        if (view is TextView && view.text.toString() == day) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findDay(view.getChildAt(i), day)?.let { return it }
        return null
    }

    @Test
    fun searchTasksByWords() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        waitFor(main.supportFragmentManager, ListTaskFragment::class.java)
        val screen = openSearch(main)
        val fragment = waitFor(screen.supportFragmentManager, ListTaskSearchFragment::class.java)
        search(screen, "sổ tay")
        waitUntil { fragment.rows().any { it.taskID == 11 } }
        assertTrue(fragment.rows().all { it.taskName!!.lowercase().contains("sổ tay") })

        search(screen, "không có việc này")
        waitUntil { fragment.requireView().findViewById<View>(R.id.lnNoData).visibility == View.VISIBLE }
        assertTrue(fragment.rows().isEmpty())
    }

    private fun openApprovals(main: MainActivity): ListApprovalFragment {
        waitFor(main.supportFragmentManager, MainListFragment::class.java)
        main.findViewById<View>(R.id.tvTabApproval).performClick()
        return waitFor(main.supportFragmentManager, ListApprovalFragment::class.java)
    }

    /** Taps "approve" on the task's row of My approvals; returns the dialog once its star limit and field are ready. */
    private fun approveDialog(main: MainActivity, approvals: ListApprovalFragment, taskId: Int, maxRate: Int): ReasonApprovalDialog {
        waitUntil { approvals.rows().any { it.taskID == taskId } }
        val rcv = approvals.requireView().findViewById<RecyclerView>(R.id.rcvData)
        rcv.row(approvals.rows().indexOfFirst { it.taskID == taskId }).findViewById<View>(R.id.tvApprove).performClick()
        val dialog = waitFor(main.supportFragmentManager, ReasonApprovalDialog::class.java)
        waitUntil { dialog.maxRate == maxRate }
        settle(500)   // as a user would: the dialog focuses its text field 400 ms after it opens
        return dialog
    }

    @Test
    fun approveFromMyApprovals() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        val approvals = openApprovals(main)
        val dialog = approveDialog(main, approvals, 9, maxRate = 5)
        val stars = dialog.requireView().findViewById<RatingBar>(R.id.ratingBar)
        stars.rating = 4f
        dialog.requireView().findViewById<TextView>(R.id.edInputComment).text = "Đạt yêu cầu"
        dialog.requireView().findViewById<View>(R.id.tvSendReason).performClick()
        waitUntil { settle(50); approvals.rows().none { it.taskID == 9 } }
        val approved = task(9)
        assertEquals(1, approved.ApprovalStatus)
        assertEquals(4, approved.ratingStar)
        assertEquals("Đạt yêu cầu", approved.ApprovalReason)
    }

    @Test
    fun approvalDialogChecksStarsAndReason() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        val approvals = openApprovals(main)
        val dialog = approveDialog(main, approvals, 10, maxRate = 3)
        val view = dialog.requireView()
        val stars = view.findViewById<RatingBar>(R.id.ratingBar)
        stars.rating = 5f
        stars.onRatingBarChangeListener.onRatingChanged(stars, 5f, true)
        assertEquals(3f, stars.rating)
        assertEquals(app.getString(R.string.max_rate_star, 3), latestToastText())

        val send = view.findViewById<TextView>(R.id.tvSendReason)
        assertFalse(send.isEnabled)
        view.findViewById<TextView>(R.id.edInputComment).text = "Cần bổ sung"
        assertTrue(send.isEnabled)
        view.findViewById<TextView>(R.id.edInputComment).text = ""
        assertFalse(send.isEnabled)
        view.findViewById<View>(R.id.ivCancel).performClick()
        settle()
        assertEquals(2, task(10).ApprovalStatus)
    }

    @Test
    fun searchApprovalsLoadsTheNextPage() {
        val an = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0001"
        // binh.tran sends more than a page (30) of tasks to an.nguyen for approval; deleted afterwards for the other lists
        signIn("binh.tran", "Binh@2024")
        val ids = (1..31).map {
            createTask("Duyệt theo trang $it", "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0002", 12).taskID!!.also { id ->
                ServiceRetrofit.newInstance().saveTaskApproval(SaveTaskApprovalParam(taskID = id, approvalUserID = an, approvalUserName = "Nguyễn Văn An")).blockingFirst()
            }
        }
        try {
            val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
            openApprovals(main)
            val screen = openSearch(main)
            val fragment = waitFor(screen.supportFragmentManager, ListApprovalSearchFragment::class.java)
            waitUntil { settle(50); screen.findViewById<TextView>(R.id.tvOrganization).text.isNotEmpty() }
            search(screen, "Duyệt theo trang")
            waitUntil { fragment.rows().size == 30 }
            nextPageIsInserted(fragment)
            assertEquals(31, fragment.rows().map { it.taskID }.distinct().size)
        } finally {
            ids.forEach { ServiceRetrofit.newInstance().deleteTask(it).blockingFirst() }
        }
    }

    @Test
    fun searchApprovalsWithUnitAndFilter() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        openApprovals(main)
        val screen = openSearch(main)
        val fragment = waitFor(screen.supportFragmentManager, ListApprovalSearchFragment::class.java)
        waitUntil { settle(50); screen.findViewById<TextView>(R.id.tvOrganization).text.isNotEmpty() }

        pickUnit(screen, fragment.requireView(), "Phòng Tổng hợp")
        search(screen, "dự thảo")
        waitUntil { settle(50); fragment.requireView().findViewById<TextView>(R.id.tvSearchCount).text.startsWith("0 ") }
        assertTrue(fragment.rows().none { it.taskID == 10 })

        pickUnit(screen, fragment.requireView(), "Phòng Kế hoạch")
        waitUntil { fragment.rows().any { it.taskID == 10 } }

        fragment.requireView().findViewById<RecyclerView>(R.id.rcvFilter).row(0).findViewById<View>(R.id.lnRoot).performClick()
        val dialog = waitFor(screen.supportFragmentManager, ListTaskFilterDialog::class.java)
        dialog.requireView().findViewById<RecyclerView>(R.id.rcvData)
            .rowWithText(app.getString(R.string.task_status_un_finish), whole = false).findViewById<View>(R.id.lnRoot).performClick()
        waitUntil { settle(50); fragment.rows().isEmpty() }
        assertTrue(PreferenceHelper.getInstance().get("LIST_APPROVAL_FILTER", String::class.java)!!.contains("\"id\":2"))
    }

    @Test
    fun customDeadlineFilterAsksFromAndToDates() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        val list = waitFor(main.supportFragmentManager, ListTaskFragment::class.java)
        waitUntil { list.rows().isNotEmpty() }
        list.requireView().findViewById<RecyclerView>(R.id.rcvFilter).row(4).findViewById<View>(R.id.lnRoot).performClick()   // deadline
        waitFor(main.supportFragmentManager, ListTaskFilterDialog::class.java).requireView().findViewById<RecyclerView>(R.id.rcvData)
            .rowWithText(app.getString(R.string.option)).findViewById<View>(R.id.lnRoot).performClick()
        val dates = waitFor(main.supportFragmentManager, FormDateDialog::class.java).requireView()
        assertEquals(app.getString(R.string.from_date), dates.findViewById<TextView>(R.id.tvTitleStart).text.toString())
        assertEquals(app.getString(R.string.to_date), dates.findViewById<TextView>(R.id.tvEndDate).text.toString())
        assertEquals(View.GONE, dates.findViewById<View>(R.id.viewStartHour).visibility)
    }

    @Test
    fun approvalDialogTellsWhenItsStarLimitCannotBeRead() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        val approvals = openApprovals(main)
        waitUntil { approvals.rows().any { it.taskID == 9 } }
        val settings = setServerData("RatingSettings", "\"unreadable\"")   // the star limit's request fails on the server
        try {
            approvals.requireView().findViewById<RecyclerView>(R.id.rcvData).row(approvals.rows().indexOfFirst { it.taskID == 9 })
                .findViewById<View>(R.id.tvApprove).performClick()
            waitFor(main.supportFragmentManager, ReasonApprovalDialog::class.java)
            waitForBackgroundWork()
        } finally {
            setServerData("RatingSettings", settings)
        }
        assertEquals(app.getString(R.string.ApplicationError), latestToastText())
    }

    /** The home screen again after a rotation: the system recreates it and its fragments from their saved state. */
    private fun recreated(main: MainActivity): MainActivity {
        main.recreate()
        settle()
        return (GovApplication.mInstance.currentActivity as MainActivity).also { assertTrue(it !== main) }
    }

    @Test
    fun filterAndUnitDialogsCloseWhenTheHomeScreenIsRecreated() {
        val main = signIn("an.nguyen", "Secret@123", "Nguyễn Văn An")
        val list = waitFor(main.supportFragmentManager, ListTaskFragment::class.java)
        waitUntil { list.rows().isNotEmpty() }
        list.requireView().findViewById<RecyclerView>(R.id.rcvFilter).row(0).findViewById<View>(R.id.lnRoot).performClick()
        waitFor(main.supportFragmentManager, ListTaskFilterDialog::class.java)
        val again = recreated(main)
        val listAgain = waitFor(again.supportFragmentManager, ListTaskFragment::class.java)
        assertNull(find(again.supportFragmentManager, ListTaskFilterDialog::class.java))

        listAgain.requireView().findViewById<View>(R.id.lnOrganization).performClick()
        waitFor(again.supportFragmentManager, OrganizationDialog::class.java)
        val third = recreated(again)
        waitFor(third.supportFragmentManager, ListTaskFragment::class.java)
        assertNull(find(third.supportFragmentManager, OrganizationDialog::class.java))
    }
}
