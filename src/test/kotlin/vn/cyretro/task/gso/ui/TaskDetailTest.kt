/*
 * Tests the task detail screen's own fields and its lifecycle under Robolectric, reading values
 * back from the views and from the server. openDetail clears toasts and launches
 * TaskDetailFragment in AloneFragmentActivity from a host. It returns as soon as a task name or
 * any toast shows, so callers can check either outcome. Dialogs and sheets are children of the
 * detail fragment and are reached through shown. Screens that the detail starts are built by
 * openedScreen from the next started intent. Many checks reopen the task with openDetail to prove
 * that a change reached the server and not only the screen.
 */
package vn.cyretro.task.gso.ui

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chinalwb.are.AREditor
import com.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.bottomsheet.MoreTaskDetailBottomSheet
import vn.cyretro.task.gso.customview.bottomsheet.WorkProgressBottomSheet
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.dialog.AssignerDialog
import vn.cyretro.task.gso.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.task.gso.customview.dialog.DialogMessage
import vn.cyretro.task.gso.customview.dialog.PriorityDialog
import vn.cyretro.task.gso.findText
import vn.cyretro.task.gso.latestToastText
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.adddescriptions.AddDescriptionFragment
import vn.cyretro.task.gso.ui.main.add.group.GroupFragment
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.list.ListTaskFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.signIn
import vn.cyretro.task.gso.waitFor
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.waitForBackgroundWork
import vn.cyretro.task.gso.waitUntil

@RunWith(RobolectricTestRunner::class)
class TaskDetailTest {
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the task detail the way a list row does; returns its activity once the task (or an error) is shown. */
    private fun openDetail(taskId: Int): AloneFragmentActivity {
        // The reset comes first, so the wait below cannot be satisfied by a toast from an earlier
        // step.
        ShadowToast.reset()
        val host = Robolectric.buildActivity(AloneFragmentActivity::class.java).setup().get()
        AloneFragmentActivity.with(host).parameters(TaskDetailFragment.newBundle(taskId)).start(TaskDetailFragment::class.java)
        val detail = Robolectric.buildActivity(AloneFragmentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The wait ends on either of two outcomes, a filled task name or any toast, so an unknown
        // id returns too instead of timing out.
        waitUntil { text(detail, R.id.tvTaskName).isNotEmpty() || latestToastText() != null }
        return detail
    }

    /**
     * Returns "" when the view is missing or empty, so text waits can poll before the layout
     * exists.
     */
    private fun text(activity: AloneFragmentActivity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** The screen that the detail opened (EditTaskNameFragment, AddDescriptionFragment...), started. */
    private fun openedScreen(detail: AloneFragmentActivity): AloneFragmentActivity =
        Robolectric.buildActivity(AloneFragmentActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()

    /** A dialog or bottom sheet the detail shows, once its view exists. */
    private inline fun <reified T : Fragment> shown(detail: AloneFragmentActivity): T {
        // Dialogs are children of the detail fragment, not of the activity. A match counts only
        // once its view exists, so callers can read views from it straight away.
        val fm = detail.supportFragmentManager.findFragmentById(R.id.frmContainer)!!.childFragmentManager
        waitUntil { fm.fragments.any { it is T && it.view != null } }
        return fm.fragments.first { it is T } as T
    }

    /** Taps the row of the list that shows the text. */
    private fun clickRow(list: RecyclerView, text: String) {
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // A list with items but no laid-out children, such as one in a dialog not yet measured,
        // gets a 1080×1920 layout pass so its rows exist to be tapped.
        if (list.childCount == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findText(text) != null }.performClick()
    }

    /** Taps the first view showing the text under the root (a day of the calendar, a button). */
    private fun clickText(root: View, text: String) {
        root.findText(text)!!.performClick()
    }

    /** Picks the people in ChooseEmployeeDialog's executor list (then accepts, when it chooses many). */
    private fun choosePeople(detail: AloneFragmentActivity, vararg names: String) {
        val dialog = shown<ChooseEmployeeDialog>(detail)
        // The dialog's first child fragment holds the executor list. The wait is for that list to
        // have entries.
        waitUntil { dialog.childFragmentManager.fragments.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.rcvData)?.adapter?.itemCount ?: 0 > 0 }
        val list = dialog.childFragmentManager.fragments.first().requireView().findViewById<RecyclerView>(R.id.rcvData)
        names.forEach { clickRow(list, it) }
        // btnAccept is visible only when many people can be chosen. In single-choice form a row
        // tap alone chooses, so the accept is skipped.
        dialog.requireView().findViewById<View>(R.id.btnAccept).takeIf { it.visibility == View.VISIBLE }?.performClick()
    }

    /** The list's row at the position, laid out. */
    private fun row(list: RecyclerView, position: Int): View {
        waitUntil { (list.adapter?.itemCount ?: 0) > position }
        // The list is measured and laid out on every call, so a row added or rebound since the
        // last pass has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the adapter count, which includes rows that are not laid out.
     */
    private fun count(activity: AloneFragmentActivity, id: Int) = activity.findViewById<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun openShowsTaskFromServerAndErrorForUnknownId() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(90)
        assertEquals("Xây dựng bộ chỉ tiêu chi tiết", text(detail, R.id.tvTaskName))
        assertEquals(app.getString(R.string.task_status_un_finish), text(detail, R.id.tvStatus))
        assertEquals("Nguyễn Văn An", text(detail, R.id.tvExecutorName))
        assertEquals("Đỗ Thị Hoa", text(detail, R.id.tvAssignerName))
        assertEquals("31/03/2027", text(detail, R.id.tvToDate))
        assertEquals("30%", text(detail, R.id.tvProgress))
        assertEquals(app.getString(R.string.high), text(detail, R.id.tvPriority))
        assertEquals(1, count(detail, R.id.rvCoordinator))
        assertEquals(1, count(detail, R.id.rvSubTask))
        assertEquals(1, count(detail, R.id.rvFile))
        // The send control is hidden for a task that is no longer a draft.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvSendTask).visibility)

        openDetail(999999)
        // An unknown id ends with the server's message shown as a toast.
        assertEquals("Task not found", latestToastText())
    }

    @Test
    fun sendDoneAndDeleteChangeTheKeptTask() {
        signIn("an.nguyen", "Secret@123")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = waitFor(home.supportFragmentManager, ListTaskFragment::class.java)
        // listed() reads the task ids from the home list's MultiTypeAdapter, casting each item to
        // TaskDetailEntity.
        fun listed() = (list.requireView().findViewById<RecyclerView>(R.id.rcvData).adapter as MultiTypeAdapter).items.map { (it as TaskDetailEntity).taskID }
        waitUntil { 92 in listed() }
        val detail = openDetail(92)
        assertEquals(app.getString(R.string.task_status_draft), text(detail, R.id.tvStatus))
        // Sending moves the draft to the unfinished status and hides the send control.
        detail.findViewById<View>(R.id.tvSendTask).performClick()
        waitUntil { text(detail, R.id.tvStatus) == app.getString(R.string.task_status_un_finish) }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvSendTask).visibility)

        // The status icon marks the task as done, which also sets its progress to 100%.
        detail.findViewById<View>(R.id.ivStatus).performClick()
        waitUntil { text(detail, R.id.tvStatus) == app.getString(R.string.task_status_finished) }
        assertEquals("100%", text(detail, R.id.tvProgress))

        detail.findViewById<View>(R.id.ivMore).performClick()
        clickRow(shown<MoreTaskDetailBottomSheet>(detail).requireView().findViewById(R.id.rvData), app.getString(R.string.delete))
        shown<DialogMessage>(detail).requireView().findViewById<View>(R.id.tvAccept).performClick()
        // Confirming the delete finishes the detail screen.
        waitUntil { detail.isFinishing }
        // the home list reloads without the task
        waitUntil { 92 !in listed() }
        openDetail(92)
        assertEquals("Task not found", latestToastText())
    }

    @Test
    fun editNameChecksInputThenSavesNameAndDescription() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(93)
        detail.findViewById<View>(R.id.tvTaskName).performClick()
        val editName = openedScreen(detail)
        val name = editName.findViewById<EditText>(R.id.edtTaskName)
        name.setText("")
        // Save is enabled only while the name is not empty.
        assertFalse(editName.findViewById<View>(R.id.rlSave).isEnabled)
        name.setText("Họp giao ban tháng 12")
        assertTrue(editName.findViewById<View>(R.id.rlSave).isEnabled)
        editName.findViewById<View>(R.id.rlSave).performClick()
        waitUntil { text(detail, R.id.tvTaskName) == "Họp giao ban tháng 12" }

        detail.findViewById<View>(R.id.lnDescription).performClick()
        val editDescription = openedScreen(detail)
        // The text is set on the editor's inner mAre view, not on the AREditor wrapper.
        editDescription.findViewById<AREditor>(R.id.areEditor).mAre.setText("Chuẩn bị nội dung họp")
        editDescription.findViewById<View>(R.id.rlSave).performClick()
        // The description is compared trimmed, so whitespace around the shown text does not
        // matter.
        waitUntil { text(detail, R.id.tvDescription).trim() == "Chuẩn bị nội dung họp" }
    }

    @Test
    fun descriptionScreenLeftAtOnceDoesNotCrash() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(93)
        detail.findViewById<View>(R.id.lnDescription).performClick()
        val editor = Robolectric.buildActivity(AloneFragmentActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        // Confirms that the opened screen hosts AddDescriptionFragment before leaving it.
        assertTrue(editor.get().supportFragmentManager.findFragmentById(R.id.frmContainer) is AddDescriptionFragment)
        // back before the screen has placed the cursor and opened the keyboard
        editor.get().onBackPressed()
        // Drives the lifecycle down to destroy right after back, then lets 500 ms of delayed work
        // and any background work run. The test passes if nothing throws along the way.
        editor.pause().stop().destroy()
        settle(500)
        waitForBackgroundWork()
    }

    @Test
    fun progressPriorityAssignerAndRatingAreKept() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(94)
        detail.findViewById<View>(R.id.lnProgress).performClick()
        val progress = shown<WorkProgressBottomSheet>(detail)
        // setText("750") reads back as "75": the field does not keep the entry above the
        // percentage range, and 75 is what gets saved.
        progress.edProgress.setText("750")
        assertEquals("75", progress.edProgress.text.toString())
        progress.tvSave.performClick()
        waitUntil { text(detail, R.id.tvProgress) == "75%" }

        detail.findViewById<View>(R.id.lnPriority).performClick()
        clickRow(shown<PriorityDialog>(detail).requireView().findViewById(R.id.rvData), app.getString(R.string.high))
        waitUntil { text(detail, R.id.tvPriority) == app.getString(R.string.high) }

        detail.findViewById<View>(R.id.lnDueDate).performClick()
        // Picking day 15 gives 15/12/2099, so for this seed the calendar opens on that month.
        clickText(shown<FormDateDialog>(detail).requireView(), "15")
        shown<FormDateDialog>(detail).requireView().findViewById<View>(R.id.btnFinish).performClick()
        waitUntil { text(detail, R.id.tvToDate) == "15/12/2099" }

        detail.findViewById<View>(R.id.lnCoordinator).performClick()
        // Accepting with nobody picked is refused with a toast, and the dialog stays open for the
        // choice that follows.
        shown<ChooseEmployeeDialog>(detail).requireView().findViewById<View>(R.id.btnAccept).performClick()
        assertEquals(app.getString(R.string.please_select_at_least_coordinator), latestToastText())
        choosePeople(detail, "Võ Minh Giang")
        waitUntil { count(detail, R.id.rvCoordinator) == 1 }
        // a group's members join them (Nhóm tổng hợp: Đỗ Thị Hoa)
        detail.findViewById<View>(R.id.lnCoordinator).performClick()
        val groups = shown<ChooseEmployeeDialog>(detail)
        clickRow(waitFor(groups.childFragmentManager, GroupFragment::class.java).requireView().findViewById(R.id.rcvData), "Nhóm tổng hợp")
        groups.requireView().findViewById<View>(R.id.btnAccept).performClick()
        // The group's member joins the coordinator chosen before, bringing the count to 2.
        waitUntil { count(detail, R.id.rvCoordinator) == 2 }

        // the owner takes the task over as its assigner
        detail.findViewById<View>(R.id.lnAssigner).performClick()
        clickRow(shown<AssignerDialog>(detail).requireView().findViewById(R.id.rvData), "Nguyễn Văn An")
        waitUntil { text(detail, R.id.tvAssignerName) == "Nguyễn Văn An" }

        val done = openDetail(95)
        val stars = done.findViewById<RatingBar>(R.id.rbRating)
        // The finished seed task 95 shows its rating bar.
        assertEquals(View.VISIBLE, stars.visibility)
        // one star more, given from the keypad (each change is saved at once)
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // One key step from no stars gives a rating of 1. The screen has no save button, so the
        // change is saved straight away.
        val rating = stars.rating.toInt()
        assertEquals(1, rating)

        // the next read shows what the server kept
        val again = openDetail(94)
        assertEquals("75%", text(again, R.id.tvProgress))
        assertEquals(app.getString(R.string.high), text(again, R.id.tvPriority))
        assertEquals("Nguyễn Văn An", text(again, R.id.tvAssignerName))
        assertEquals("15/12/2099", text(again, R.id.tvToDate))
        assertEquals(2, count(again, R.id.rvCoordinator))
        // The rating is saved asynchronously, so the server is polled until it returns that rating
        // before the screen is reopened and checked.
        waitUntil { ServiceRetrofit.newInstance().getTaskDetail(95).blockingFirst().data?.task?.ratingStar == rating }
        assertEquals(rating, openDetail(95).findViewById<RatingBar>(R.id.rbRating).rating.toInt())
    }

    @Test
    fun subTaskIsAddedDatedGivenSentDoneOpenedAndDeleted() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(96)
        val fragment = detail.supportFragmentManager.findFragmentById(R.id.frmContainer) as TaskDetailFragment
        val list = detail.findViewById<RecyclerView>(R.id.rvSubTask)
        // Adds an empty subtask row at position 0.
        detail.findViewById<View>(R.id.tvAddSubTask).performClick()
        val name = row(list, 0).findViewById<EditText>(R.id.edtSubTaskName)
        // Focus in, set the text, focus out: the wait is then for the row's item to get a server
        // id, showing the name was saved.
        name.requestFocus()
        name.setText("Lập danh sách chỉ tiêu")
        name.clearFocus()
        waitUntil { fragment.subTaskAdapter.items?.firstOrNull()?.taskID != null }
        val child = fragment.subTaskAdapter.items!!.first()
        assertEquals("Lập danh sách chỉ tiêu", child.taskName)

        row(list, 0).findViewById<View>(R.id.ivSelectDueDate).performClick()
        val calendar = shown<FormDateDialog>(detail).requireView()
        // ">" moves the calendar one month forward, so day 15 of the next month is picked, as in
        // the expected due date below.
        clickText(calendar, ">")
        clickText(calendar, "15")
        calendar.findViewById<View>(R.id.btnFinish).performClick()
        // The expected date takes today's date, sets the day to 15 and adds one month. For
        // example, from 31 January this gives 15 January, then 15 February, shown as "15/02".
        val due = java.util.Calendar.getInstance().apply { set(java.util.Calendar.DAY_OF_MONTH, 15); add(java.util.Calendar.MONTH, 1) }
        val dueText = java.text.SimpleDateFormat("dd/MM").format(due.time)
        waitUntil { row(list, 0).findViewById<TextView>(R.id.tvSubTaskDate).text.toString() == dueText }

        row(list, 0).findViewById<View>(R.id.avAvatar).performClick()
        choosePeople(detail, "Trần Thị Bình")
        // The item's executor id must end in "0002" once the choice has been saved.
        waitUntil { fragment.subTaskAdapter.items!!.first().executorID?.endsWith("0002") == true }

        row(list, 0).findViewById<View>(R.id.lnSendTask).performClick()
        // Sending sets the subtask's status to 2 and hides its send control.
        waitUntil { fragment.subTaskAdapter.items!!.first().status == 2 }
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.lnSendTask).visibility)
        // the next read keeps what the row set (the row's due date is saved with its end time)
        assertTrue(row(list, 0).findViewById<TextView>(R.id.tvSubTaskDate).text.toString().startsWith(dueText))
        assertEquals("Trần Thị Bình", fragment.subTaskAdapter.items!!.first().executorName)

        row(list, 0).findViewById<View>(R.id.ivCheck).performClick()
        val progress = shown<WorkProgressBottomSheet>(detail)
        // tv100 sets the progress to 100 percent. Saving it moves the subtask to status 3.
        progress.tv100.performClick()
        progress.tvSave.performClick()
        waitUntil { fragment.subTaskAdapter.items!!.first().status == 3 }

        // Tapping the subtask name opens the subtask's own detail screen.
        row(list, 0).findViewById<View>(R.id.edtSubTaskName).performClick()
        val childDetail = openedScreen(detail)
        waitUntil { text(childDetail, R.id.tvTaskName) == "Lập danh sách chỉ tiêu" }
        childDetail.findViewById<View>(R.id.ivMore).performClick()
        clickRow(shown<MoreTaskDetailBottomSheet>(childDetail).requireView().findViewById(R.id.rvData), app.getString(R.string.delete))
        shown<DialogMessage>(childDetail).requireView().findViewById<View>(R.id.tvAccept).performClick()
        waitUntil { childDetail.isFinishing }
        // Reopening the parent lists no subtasks.
        assertEquals(0, count(openDetail(96), R.id.rvSubTask))
        // a new task never takes the deleted one's id
        val next = ServiceRetrofit.newInstance().saveTask(TaskDetailEntity(taskName = "Sau khi xóa", status = 1)).blockingFirst().data!!
        assertTrue(next.taskID!! > child.taskID!!)
    }

    @Test
    fun detailWithMoreSheetOpenIsRecreated() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(90)
        detail.findViewById<View>(R.id.ivMore).performClick()
        // The sheet must be shown before the recreate, so its saved state is part of what gets
        // restored.
        shown<MoreTaskDetailBottomSheet>(detail)
        detail.recreate()   // as on a rotation: the system recreates the screen and its fragments from their saved state
        settle()
        // recreate() makes a new activity instance, so the current one is read from GovApplication
        // instead of the old reference.
        val again = GovApplication.mInstance.currentActivity as AloneFragmentActivity
        assertTrue(again !== detail)
        // The test passes once the recreated screen loads the task name again.
        waitUntil { text(again, R.id.tvTaskName) == "Xây dựng bộ chỉ tiêu chi tiết" }
    }
}
