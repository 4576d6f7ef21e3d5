package vn.cyretro.task.gso.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.customview.dialog.ListTaskDialog
import vn.cyretro.task.gso.customview.dialog.RemindTaskDialog
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.saveSession
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.ui.task.TaskDetailPresenter
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.waitUntil

/** Task detail's approval workflow and its "more" menu (reminder, clone, forward, child weights), on seeds 1001..1005. */
@RunWith(RobolectricTestRunner::class)
class TaskApprovalTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun signIn(user: String, password: String) {
        saveSession(user, password, cookie = "ended-session")
        ServiceBusiness.getUserInfo()
        waitUntil { GovCommon.getCacheUser()?.userName == user }
    }

    /** The activity the screen started, built and shown. */
    private fun started(from: Activity): AloneFragmentActivity {
        var intent: android.content.Intent? = null
        waitUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return Robolectric.buildActivity(AloneFragmentActivity::class.java, intent).setup().get()
    }

    private fun screen(activity: AloneFragmentActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.frmContainer)!!

    /** Opens a task's detail the way the app does and waits for it to load. */
    private fun openDetail(taskId: Int): TaskDetailFragment {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AloneFragmentActivity.with(host).parameters(TaskDetailFragment.newBundle(taskId)).start(TaskDetailFragment::class.java)
        val detail = screen(started(host)) as TaskDetailFragment
        waitUntil { loaded(detail)?.taskID == taskId }
        return detail
    }

    private fun loaded(detail: TaskDetailFragment): TaskDetailEntity? = (detail.mPresenter as TaskDetailPresenter).taskDetail

    private fun <T : Fragment> shown(fragment: Fragment, type: Class<T>): T {
        var found: T? = null
        waitUntil { type.cast(fragment.childFragmentManager.findFragmentByTag(type.simpleName))?.takeIf { it.view != null }.also { found = it } != null }
        return found!!
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Rows of a list, laid out. */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun clickRow(list: RecyclerView, label: String) {
        rows(list).first { label in texts(it) }.performClick()
    }

    /** Picks an entry of the task detail's "more" menu. */
    private fun chooseMore(detail: TaskDetailFragment, label: Int) {
        detail.requireView().findViewById<View>(R.id.ivMore).performClick()
        val sheet = shown(detail, vn.cyretro.task.gso.customview.bottomsheet.MoreTaskDetailBottomSheet::class.java)
        clickRow(sheet.requireView().findViewById(R.id.rvData), app.getString(label))
    }

    @Test
    fun reminderIsSavedAndShownWhenReopened() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(1005)
        chooseMore(detail, R.string.reminder)
        val remind = shown(detail, RemindTaskDialog::class.java).requireView()
        remind.findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked = true
        remind.findViewById<View>(R.id.rlTimeBeforeDeadline).performClick()
        clickRow(shown(detail, ListTaskDialog::class.java).requireView().findViewById(R.id.rcvData), app.getString(R.string.four_hour))
        assertEquals(app.getString(R.string.four_hour), text(remind, R.id.tvUnitTimeBeforeDeadline))
        remind.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { loaded(detail)?.Reminders?.contains("240") == true }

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
        val proportionScreen = started(detail.requireActivity())
        val proportion = screen(proportionScreen).requireView()
        val list = proportion.findViewById<RecyclerView>(R.id.rvChildTask)
        waitUntil { rows(list).size == 2 }
        val first = rows(list).first { "Rà soát chỉ tiêu hiện hành" in texts(it) }
        first.findViewById<View>(R.id.imgIncrease).performClick()
        first.findViewById<View>(R.id.imgIncrease).performClick()
        waitUntil { rows(list).any { it.findViewById<EditText>(R.id.edtProportion).text.toString() == "3" } }
        proportion.findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil { proportionScreen.isFinishing }

        val reopened = openDetail(1001)
        waitUntil { text(reopened.requireView(), R.id.tvProgress) == "75%" }
        chooseMore(reopened, R.string.child_task_proportion)
        val again = screen(started(reopened.requireActivity())).requireView().findViewById<RecyclerView>(R.id.rvChildTask)
        waitUntil { rows(again).size == 2 }
        assertEquals(listOf("3", "1"), rows(again).map { it.findViewById<EditText>(R.id.edtProportion).text.toString() })
    }

    @Test
    fun cloneHasTheTickedPartsAndOpens() {
        signIn("an.nguyen", "Secret@123")
        val detail = openDetail(1001)
        chooseMore(detail, R.string.clone)
        val clone = screen(started(detail.requireActivity())).requireView()
        assertEquals("Xây dựng bộ chỉ tiêu thống kê [Copy]", text(clone, R.id.edtTaskName))
        clickRow(clone.findViewById(R.id.rvData), app.getString(R.string.task_description))
        clone.findViewById<View>(R.id.tvConfirm).performClick()

        val copy = screen(started(detail.requireActivity())) as TaskDetailFragment
        waitUntil { loaded(copy) != null }
        val view = copy.requireView()
        assertEquals("Xây dựng bộ chỉ tiêu thống kê [Copy]", text(view, R.id.tvTaskName))
        assertEquals("", text(view, R.id.tvDescription))
        assertEquals(app.getString(R.string.high), text(view, R.id.tvPriority))
        assertEquals("Nguyễn Văn An", text(view, R.id.tvAssignerName))
        assertEquals(2, rows(view.findViewById(R.id.rvSubTask)).size)
    }
}
