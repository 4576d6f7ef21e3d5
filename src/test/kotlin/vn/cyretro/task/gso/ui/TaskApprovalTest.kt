/*
 * Drives the task detail screen under Robolectric through its approval flow and its more-menu
 * actions (reminder, child weights, clone, forward), and checks both what the screen shows and
 * what the server keeps. Each test signs in and opens a task through openDetail. That helper
 * launches AloneFragmentActivity from a bare host, catches the launch with started and polls
 * TaskDetailPresenter until it holds the requested task. Menu actions go through chooseMore, which
 * taps the more icon, waits for MoreTaskDetailBottomSheet among the detail's child fragments and
 * taps the row showing the label. Screens that the detail launches are caught with started right
 * after the click that starts them, because each call takes one started intent.
 */
package vn.cyretro.task.gso.ui

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.bottomsheet.MoreTaskDetailBottomSheet
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.task.gso.customview.dialog.HistoryApprovalDialog
import vn.cyretro.task.gso.customview.dialog.ListTaskDialog
import vn.cyretro.task.gso.customview.dialog.ReasonApprovalDialog
import vn.cyretro.task.gso.customview.dialog.RemindTaskDialog
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.SaveTaskWeightParam
import vn.cyretro.task.gso.enums.ETaskApproval
import vn.cyretro.task.gso.findText
import vn.cyretro.task.gso.latestToastText
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.main.add.executor.ExecutorFragment
import vn.cyretro.task.gso.ui.main.add.group.GroupFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.ui.task.TaskDetailPresenter
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.rowWithText
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.signIn
import vn.cyretro.task.gso.waitFor
import vn.cyretro.task.gso.waitForBackgroundWork
import vn.cyretro.task.gso.waitUntil

/** Task detail's approval workflow and its "more" menu (reminder, clone, forward, child weights), on seeds 1001..1005. */
@RunWith(RobolectricTestRunner::class)
class TaskApprovalTest {
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * A getter, not a stored value, so each access reads the application that Robolectric set up
     * for the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The activity the screen started, built and shown. */
    private fun started(from: Activity): AloneFragmentActivity {
        var intent: android.content.Intent? = null
        // Polls the launching activity's shadow until an intent has been started and keeps it.
        // nextStartedActivity removes the intent it returns, so each call takes exactly one
        // launch.
        waitUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        // setup() drives the new activity through create, start, resume and visible, so its hosted
        // fragment is attached and has a view before it is read.
        return Robolectric.buildActivity(AloneFragmentActivity::class.java, intent).setup().get()
    }

    /**
     * AloneFragmentActivity hosts its single screen in frmContainer. The !! fails the test at once
     * if no fragment was attached there.
     */
    private fun screen(activity: AloneFragmentActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.frmContainer)!!

    /** Opens a task's detail the way the app does and waits for it to load. */
    private fun openDetail(taskId: Int): TaskDetailFragment {
        // A plain Activity is built only to launch from, so the detail is opened through
        // AloneFragmentActivity.with in the same way as the app opens it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AloneFragmentActivity.with(host).parameters(TaskDetailFragment.newBundle(taskId)).start(TaskDetailFragment::class.java)
        // The cast fails the test if the launched screen is not a TaskDetailFragment.
        val detail = screen(started(host)) as TaskDetailFragment
        // The view exists before the task arrives, so the wait is on the presenter's taskDetail
        // carrying the requested id and not on anything in the view.
        waitUntil { loaded(detail)?.taskID == taskId }
        return detail
    }

    /**
     * Reads the task straight from the presenter. The result is null until the first load ends,
     * and the cast requires the fragment's presenter to be a TaskDetailPresenter.
     */
    private fun loaded(detail: TaskDetailFragment): TaskDetailEntity? = (detail.mPresenter as TaskDetailPresenter).taskDetail

    /**
     * Dialogs and sheets opened by a screen are children of that screen's own fragment manager, so
     * the wait looks there and not in the activity's manager.
     */
    private fun <T : Fragment> shown(fragment: Fragment, type: Class<T>): T = waitFor(fragment.childFragmentManager, type)

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Rows of a list, laid out. */
    private fun rows(list: RecyclerView): List<View> {
        // Lets pending layout and posted work run first, so the adapter count reflects the latest
        // data.
        settle()
        return (0 until (list.adapter?.itemCount ?: 0)).map {
            // A list binds only the rows in its window, so each position is scrolled to and
            // settled before its holder is read. The !! fails the test if the row is still not
            // laid out. On a long list this walks from top to bottom and rebinds reused holders
            // along the way.
            list.scrollToPosition(it)
            settle(50)
            list.findViewHolderForAdapterPosition(it)!!.itemView
        }
    }

    /**
     * Gathers every TextView text in the subtree depth-first, so a row can be matched by any label
     * it shows. Views that show no text add nothing.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun clickRow(list: RecyclerView, label: String) {
        list.rowWithText(label).performClick()
    }

    /** Picks an entry of the task detail's "more" menu. */
    private fun chooseMore(detail: TaskDetailFragment, label: Int) {
        // The more icon opens MoreTaskDetailBottomSheet as a child of the detail fragment.
        detail.requireView().findViewById<View>(R.id.ivMore).performClick()
        val sheet = shown(detail, MoreTaskDetailBottomSheet::class.java)
        // The sheet's rows are matched by their visible text, so the label must be a string
        // resource that the sheet actually shows.
        clickRow(sheet.requireView().findViewById(R.id.rvData), app.getString(label))
    }

    @Test
    fun reminderIsSavedAndShownWhenReopened() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(1005)
        chooseMore(detail, R.string.reminder)
        val remind = shown(detail, RemindTaskDialog::class.java).requireView()
        // Setting isChecked on the switch directly turns on the before-deadline reminder without a
        // tap.
        remind.findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked = true
        remind.findViewById<View>(R.id.rlTimeBeforeDeadline).performClick()
        // Tapping the time field opens ListTaskDialog. Picking the four-hour row there fills the
        // unit text that is checked next.
        clickRow(shown(detail, ListTaskDialog::class.java).requireView().findViewById(R.id.rcvData), app.getString(R.string.four_hour))
        assertEquals(app.getString(R.string.four_hour), text(remind, R.id.tvUnitTimeBeforeDeadline))
        remind.findViewById<View>(R.id.btnSave).performClick()
        // The saved reminder comes back in the reloaded task as minutes: 4 h × 60 = 240, so the
        // wait is for "240" in Reminders.
        waitUntil { loaded(detail)?.Reminders?.contains("240") == true }

        // Reopening the dialog after the reload checks that it rebuilds its state from the kept
        // reminders. Only the before-deadline switch is on, and its unit still reads four hours.
        chooseMore(detail, R.string.reminder)
        val again = shown(detail, RemindTaskDialog::class.java).requireView()
        assertTrue(again.findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked)
        assertEquals(false, again.findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked)
        assertEquals(app.getString(R.string.four_hour), text(again, R.id.tvUnitTimeBeforeDeadline))
    }

    @Test
    fun childWeightsAreKeptAndDriveTheParentProgress() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(1001)
        chooseMore(detail, R.string.child_task_proportion)
        // Choosing child weights starts a separate screen, caught from the detail's activity.
        val proportionScreen = started(detail.requireActivity())
        val proportion = screen(proportionScreen).requireView()
        val list = proportion.findViewById<RecyclerView>(R.id.rvChildTask)
        // rows() lays the list out again on each call, so it is polled until both seeded children
        // are shown.
        waitUntil { rows(list).size == 2 }
        val first = rows(list).first { "Rà soát chỉ tiêu hiện hành" in texts(it) }
        // Two increase taps raise this row's proportion. The wait then polls the rebuilt rows
        // until one field reads "3".
        first.findViewById<View>(R.id.imgIncrease).performClick()
        first.findViewById<View>(R.id.imgIncrease).performClick()
        waitUntil { rows(list).any { it.findViewById<EditText>(R.id.edtProportion).text.toString() == "3" } }
        proportion.findViewById<View>(R.id.tvConfirm).performClick()
        // The test waits for the proportion screen to finish before reopening the detail, so the
        // reopened detail loads after the confirm.
        waitUntil { proportionScreen.isFinishing }

        val reopened = openDetail(1001)
        // Reopening reads progress and weights afresh from the server, so the new weights must
        // have been stored and not only shown.
        waitUntil { text(reopened.requireView(), R.id.tvProgress) == "75%" }
        chooseMore(reopened, R.string.child_task_proportion)
        val again = screen(started(reopened.requireActivity())).requireView().findViewById<RecyclerView>(R.id.rvChildTask)
        waitUntil { rows(again).size == 2 }
        // The rows follow the order in which the server lists the children: the edited child keeps
        // 3 and the other keeps its 1.
        assertEquals(listOf("3", "1"), rows(again).map { it.findViewById<EditText>(R.id.edtProportion).text.toString() })
    }

    @Test
    fun cloneHasTheTickedPartsAndOpens() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(1001)
        chooseMore(detail, R.string.clone)
        val clone = screen(started(detail.requireActivity())).requireView()
        // The clone screen fills the name with the source task's name followed by " [Copy]".
        assertEquals("Xây dựng bộ chỉ tiêu thống kê [Copy]", text(clone, R.id.edtTaskName))
        // Tapping the description row in the parts list unticks it, which is why the copy's
        // tvDescription is checked to be empty below.
        clickRow(clone.findViewById(R.id.rvData), app.getString(R.string.task_description))
        clone.findViewById<View>(R.id.tvConfirm).performClick()

        // The copy's detail is taken as the next started intent and must finish loading before its
        // fields are read.
        val copy = screen(started(detail.requireActivity())) as TaskDetailFragment
        waitUntil { loaded(copy) != null }
        val view = copy.requireView()
        assertEquals("Xây dựng bộ chỉ tiêu thống kê [Copy]", text(view, R.id.tvTaskName))
        assertEquals("", text(view, R.id.tvDescription))
        // Priority, assigner and the two subtasks come over from the source task.
        assertEquals(app.getString(R.string.high), text(view, R.id.tvPriority))
        assertEquals("Nguyễn Văn An", text(view, R.id.tvAssignerName))
        assertEquals(2, rows(view.findViewById(R.id.rvSubTask)).size)
    }

    @Test
    fun weightsStayWithTheirChildrenWhenRowsAreReused() {
        signIn("an.nguyen", "Secret@123")
        val api = ServiceRetrofit.newInstance()
        // The parent and its twelve children are created through the API client directly, under
        // the session that signIn just opened.
        val parent = api.saveTask(TaskDetailEntity(taskName = "Điều tra lao động việc làm", status = 1)).blockingFirst().data!!.taskID!!
        val children = (1..12).map { api.saveTask(TaskDetailEntity(taskName = "Tỉnh $it", status = 1, parentID = parent)).blockingFirst().data!! }
        // Child i (counting from 0) gets weight i + 1, so in creation order the children hold the
        // weights 1 to 12.
        val weights = children.mapIndexed { i, child -> TaskDetailEntity(taskID = child.taskID, parentID = parent, weight = i + 1) }
        api.saveTaskWeight(SaveTaskWeightParam(parent, false, ArrayList(weights))).blockingFirst()
        val detail = openDetail(parent)
        chooseMore(detail, R.string.child_task_proportion)
        val proportionScreen = started(detail.requireActivity())
        val proportion = screen(proportionScreen).requireView()
        val list = proportion.findViewById<RecyclerView>(R.id.rvChildTask)
        // Polls only the adapter count, because rows() would scroll the list. The scrolling is
        // done once, on purpose, in the next step.
        waitUntil { list.adapter?.itemCount == 12 }
        // scrolling down binds the rows that left the top to the children below them
        rows(list)
        // Confirm is pressed without editing any weight, so the saved weights must match exactly
        // what was loaded.
        proportion.findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil { proportionScreen.isFinishing }
        // The children, in the order the server returns them, must still carry the weights 1 to
        // 12. A reused row that kept another child's weight would break the sequence.
        assertEquals((1..12).toList(), api.getTaskChild(parent).blockingFirst().data!!.map { it.weight })
    }

    @Test
    fun cloneByAUserWhoActsForOthers() {
        // giang.vo acts for an.nguyen: the clone sends both their ids
        signIn("giang.vo", "Giang@2024")
        val detail = openDetail(1005)
        chooseMore(detail, R.string.clone)
        // The clone is confirmed with every part left as it was prefilled.
        screen(started(detail.requireActivity())).requireView().findViewById<View>(R.id.tvConfirm).performClick()
        val copy = screen(started(detail.requireActivity())) as TaskDetailFragment
        waitUntil { loaded(copy) != null }
        assertEquals("Chuẩn bị số liệu điều tra doanh nghiệp [Copy]", text(copy.requireView(), R.id.tvTaskName))
        // The copy's assigner is the signed-in user, whose display name is shown here.
        assertEquals("Võ Minh Giang", text(copy.requireView(), R.id.tvAssignerName))
    }

    @Test
    fun cloneThatTheServerAnswersWithAnErrorIsReported() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(1005)
        chooseMore(detail, R.string.clone)
        val cloneScreen = started(detail.requireActivity())
        // Clears earlier toasts, so the wait below can only match a toast raised by this confirm.
        ShadowToast.reset()
        // the session has ended: the server answers 401
        PreferenceHelper.getInstance().put("COOKIE", GovCommon.encrypt("ended-session"))
        screen(cloneScreen).requireView().findViewById<View>(R.id.tvConfirm).performClick()
        // The failure shows the generic ApplicationError text, and the clone screen stays open
        // instead of finishing.
        waitUntil { latestToastText() == app.getString(R.string.ApplicationError) }
        assertTrue(!cloneScreen.isFinishing)
    }

    /** Approves or declines from the task detail in ReasonApprovalDialog, with a reason and (when approving) stars. */
    private fun decide(detail: TaskDetailFragment, button: Int, reason: String, stars: Int) {
        detail.requireView().findViewById<View>(button).performClick()
        val dialog = shown(detail, ReasonApprovalDialog::class.java)
        // maxRate is filled in asynchronously. Waiting until it is above zero ensures the rating
        // bar is configured before keys are sent to it.
        waitUntil { dialog.maxRate > 0 }
        settle(500) // the dialog opens the keyboard on its field after 400 ms
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.edInputComment).setText(reason)
        val rating = view.findViewById<RatingBar>(R.id.ratingBar)
        // Each DPAD_RIGHT key press is expected to raise the rating by one star, as the later
        // check of 3 stars after 3 presses shows. Zero presses, used for declining, send no
        // rating.
        repeat(stars) { rating.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        view.findViewById<View>(R.id.tvSendReason).performClick()
    }

    /**
     * Signs in as the task's executor, opens seed 1004 and requests approval, returning once the
     * presenter reports WAITING. The test below calls it three times, so each round starts from a
     * fresh pending request.
     */
    private fun sendForApproval(): TaskDetailFragment {
        signIn("binh.tran", "Binh@2024")
        val detail = openDetail(1004)
        detail.requireView().findViewById<View>(R.id.tvSendApproval).performClick()
        waitUntil { loaded(detail)?.ApprovalStatus == ETaskApproval.WAITING.value }
        return detail
    }

    @Test
    fun approvalIsSentRevokedDecidedAndItsHistoryShown() {
        val sender = sendForApproval()
        val view = sender.requireView()
        // While the request is pending, the send button is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvSendApproval).visibility)
        // the executor may not decide on his own request, but may take it back
        view.findViewById<View>(R.id.tvApprove).performClick()
        // The toast is read without waiting, so the click refuses synchronously and no request is
        // made.
        assertEquals(app.getString(R.string.you_not_permission), latestToastText())
        view.findViewById<View>(R.id.tvRevokeApproval).performClick()
        // Revoking sets the status to REVOKED and swaps the buttons back: send is shown again and
        // revoke is hidden.
        waitUntil { loaded(sender)?.ApprovalStatus == ETaskApproval.REVOKED.value }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tvSendApproval).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvRevokeApproval).visibility)

        sendForApproval()
        signIn("hoa.do", "Hoa@2024")
        // The approver's list of pending approvals is read through the API client and must contain
        // 1004 before a decision is made. The !! calls fail the test on an empty response.
        val waiting = ServiceRetrofit.newInstance().getListApproval(ListTaskParamEntity()).blockingFirst().body()!!.data!!.pageData!!
        assertTrue(waiting.any { it.taskID == 1004 })
        val decliner = openDetail(1004)
        // Declining sends zero stars, so only the reason is recorded.
        decide(decliner, R.id.tvDecline, "Thiếu số liệu tháng 12", 0)
        waitUntil { loaded(decliner)?.ApprovalStatus == ETaskApproval.REJECT.value }

        sendForApproval()
        signIn("hoa.do", "Hoa@2024")
        val approver = openDetail(1004)
        decide(approver, R.id.tvApprove, "Đạt yêu cầu", 3)
        waitUntil { loaded(approver)?.ApprovalStatus == ETaskApproval.APPROVED.value }
        // The three stars sent with the approval are kept on the task as ratingStar.
        assertEquals(3, loaded(approver)?.ratingStar)

        approver.requireView().findViewById<View>(R.id.tvHistoryApproval).performClick()
        val history = shown(approver, HistoryApprovalDialog::class.java).requireView()
        val list = history.findViewById<RecyclerView>(R.id.rvData)
        // At first the history shows only the latest decision. tvMore expands it to all decisions,
        // newest first, and the revoke earlier in this test does not appear as an entry.
        assertEquals(listOf("Đạt yêu cầu"), rows(list).map { text(it, R.id.tvReason) })
        history.findViewById<View>(R.id.tvMore).performClick()
        assertEquals(
            listOf(app.getString(R.string.approve) to "Đạt yêu cầu", app.getString(R.string.decline) to "Thiếu số liệu tháng 12"),
            rows(list).map { text(it, R.id.tvApproval) to text(it, R.id.tvReason) }
        )
    }

    @Test
    fun forwardGivesTheTaskToTheChosenExecutorAndReloads() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(1005)
        chooseMore(detail, R.string.forward)
        val forwardScreen = started(detail.requireActivity())
        val forward = screen(forwardScreen)
        val view = forward.requireView()
        // flUnit opens ChooseEmployeeDialog for a single choice. Its executor page is a child
        // fragment, so the wait uses the dialog's own manager.
        view.findViewById<View>(R.id.flUnit).performClick()
        val single = shown(forward, ChooseEmployeeDialog::class.java)
        clickRow(waitFor(single.childFragmentManager, ExecutorFragment::class.java).requireView().findViewById(R.id.rcvData), "Trần Thị Bình")
        // In single-choice form, a row tap alone fills the implementer name, with no accept step.
        assertEquals("Trần Thị Bình", text(view, R.id.tvImplementerName))
        view.findViewById<View>(R.id.lnCoordinator).performClick()
        // The coordinator field opens the same dialog for many choices. Picking a group and
        // accepting adds that group's members.
        val multi = shown(forward, ChooseEmployeeDialog::class.java)
        // a group's members are the coordinators (Nhóm tổng hợp: Đỗ Thị Hoa)
        clickRow(waitFor(multi.childFragmentManager, GroupFragment::class.java).requireView().findViewById(R.id.rcvData), "Nhóm tổng hợp")
        multi.requireView().findViewById<View>(R.id.btnAccept).performClick()
        // Drains the background work left by the accept before the due date is set.
        waitForBackgroundWork()
        view.findViewById<View>(R.id.flDueDate).performClick()
        // The date dialog is found in the forward activity's manager, unlike the employee dialogs,
        // which are children of the forward fragment.
        val dates = waitFor(forwardScreen.supportFragmentManager, FormDateDialog::class.java).requireView()
        // Picks day 25 of the month that the calendar opens on.
        clickText(dates.findViewById(R.id.calendar), "25")
        dates.findViewById<View>(R.id.btnFinish).performClick()
        view.findViewById<View>(R.id.tvConfirm).performClick()

        // The forward appears as a child task of the original task in the detail that is still
        // open. The presenter is polled until a child with the chosen executor appears.
        waitUntil { loaded(detail)?.listTaskChild?.any { it.executorName == "Trần Thị Bình" } == true }
        val forwarded = loaded(detail)!!.listTaskChild!!.first { it.executorName == "Trần Thị Bình" }
        assertEquals("Chuẩn bị số liệu điều tra doanh nghiệp", forwarded.taskName)
        assertEquals(listOf("Đỗ Thị Hoa"), forwarded.getCombination()?.map { it.fullName })
        // The end date is kept as a timestamp of the form yyyy-MM-ddT..., so choosing day 25 shows
        // up as "-25T".
        assertTrue(forwarded.endDate!!.contains("-25T"))
        // The forwarding user stays the assigner of the forwarded child.
        assertEquals("Nguyễn Văn An", forwarded.assignerName)
    }

    /** Clicks the view showing the text (a day of a calendar). */
    private fun clickText(root: View, label: String) {
        // findText returns the first view under root whose text matches, and the !! fails the test
        // if none does. settle then lets the calendar apply the selection before the next step.
        root.findText(label)!!.performClick()
        settle()
    }
}
