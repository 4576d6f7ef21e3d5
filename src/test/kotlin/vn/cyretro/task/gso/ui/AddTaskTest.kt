/*
 * Drives the add-task sheet end to end under Robolectric. Each test signs in, opens MainActivity
 * and switches MainFragment to the tab that shows AddTaskFragment, then works the views by setting
 * text and clicking. Dialogs and fragments are awaited with waitFor or waitUntil, and settle
 * drains the main looper between steps. The first test saves a full task, reads it back through
 * ServiceRetrofit to check each field, then waits for the task list to hold the new ID. The other
 * tests check the validation toasts, the warning for a group whose unit has no users, a dismiss
 * made right after opening, and that the warning text survives recreation.
 */
package vn.cyretro.task.gso.ui

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chinalwb.are.AREditor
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
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.dialog.AssignerDialog
import vn.cyretro.task.gso.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.task.gso.customview.dialog.PriorityDialog
import vn.cyretro.task.gso.customview.dialog.WarningDialog
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.SaveFileObject
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.findText
import vn.cyretro.task.gso.latestToastText
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.add.AddTaskFragment
import vn.cyretro.task.gso.ui.main.add.group.GroupFragment
import vn.cyretro.task.gso.ui.main.add.maincontent.MainFragment
import vn.cyretro.task.gso.ui.main.add.organization.OrganizationFragment
import vn.cyretro.task.gso.ui.main.list.ListTaskFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.row
import vn.cyretro.task.gso.rowWithText
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.signIn
import vn.cyretro.task.gso.waitFor
import vn.cyretro.task.gso.waitUntil

/** Adding a task from the bottom bar's "+", with its pickers, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AddTaskTest {
    /**
     * JUnit applies this rule around each test method of the class.
     */
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * A getter, so the application is looked up on each access; the tests use it to resolve the
     * string resources their assertions compare against.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * User IDs the saved task is checked against: binh as executor, an as assigner and as a
     * coordinator, and hoa as the other coordinator.
     */
    private val an = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0001"
    private val binh = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0002"
    private val hoa = "7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0006"

    /**
     * requireView throws if the fragment has no view yet, so call this only after the fragment has
     * been awaited; each caller's layout must contain a RecyclerView with id rcvData.
     */
    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.rcvData)

    /** Signs in as giang.vo (who may assign on behalf of an.nguyen) and opens AddTaskFragment from the bottom bar's "+". */
    private fun openAddTask(): Pair<MainActivity, AddTaskFragment> {
        signIn("giang.vo", "Giang@2024")
        // Polls until the cached user carries the signed-in full name; runCatching turns any
        // failure of getCacheUser before the cache is filled into null, so the poll goes on.
        waitUntil { runCatching { GovCommon.getCacheUser().fullName }.getOrNull() == "Võ Minh Giang" }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 2 of MainFragment is what shows AddTaskFragment, which the second waitFor then
        // returns from the activity's fragment manager.
        waitFor(main.supportFragmentManager, MainFragment::class.java).setCurrentTabSelect(2)
        return main to waitFor(main.supportFragmentManager, AddTaskFragment::class.java)
    }

    /**
     * The done action on a named row is what appends the next empty row, so positions must be
     * typed in order 0, 1 and so on; settle lets the adapter lay out the new row before the next
     * lookup by position.
     */
    private fun typeSubTask(add: AddTaskFragment, position: Int, name: String) {
        val row = add.requireView().findViewById<RecyclerView>(R.id.rvSubTask).row(position)
        val edit = row.findViewById<EditText>(R.id.edtSubTaskName)
        edit.setText(name)
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle()
    }

    /**
     * The day cell is the view findText returns for the day text under the calendar, and the !!
     * fails the test if it isn't there; btnFinish then confirms the pick.
     */
    private fun pickDay(fm: FragmentManager, day: String) {
        val dialog = waitFor(fm, FormDateDialog::class.java)
        dialog.requireView().findViewById<View>(R.id.calendar).findText(day)!!.performClick()
        dialog.requireView().findViewById<View>(R.id.btnFinish).performClick()
        settle()
    }

    @Test
    fun addTaskWithSubTasksAndPickers() {
        val (main, add) = openAddTask()
        val view = add.requireView()
        view.findViewById<EditText>(R.id.edtTaskName).setText("Khảo sát chỉ số giá tiêu dùng")

        // two sub-tasks: "done" on a name adds the next row, delete on the empty last row removes it
        view.findViewById<View>(R.id.lnAddChildTask).performClick()
        settle()
        typeSubTask(add, 0, "Thu thập giá khu vực Bắc")
        typeSubTask(add, 1, "Thu thập giá khu vực Nam")
        val last = view.findViewById<RecyclerView>(R.id.rvSubTask).row(2).findViewById<EditText>(R.id.edtSubTaskName)
        // After two names the adapter has three rows: the two named ones plus the empty row added
        // by the last done. DEL on that empty third row removes it, leaving 2.
        last.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        settle()
        assertEquals(2, add.subTaskAdapter.itemCount)

        // executor from the units tab: shown with the person's position and unit
        view.findViewById<View>(R.id.flUnit).performClick()
        // The unit picker is a ChooseEmployeeDialog in the sheet's child manager, and its people
        // list is an OrganizationFragment nested one level deeper, in the dialog's own child
        // manager.
        val single = waitFor(add.childFragmentManager, ChooseEmployeeDialog::class.java)
        val people = waitFor(single.childFragmentManager, OrganizationFragment::class.java)
        // ivGoToChild opens the unit's members; this dialog has no accept step, so clicking a
        // member's lnRoot sets the executor at once.
        people.list().rowWithText("Phòng Kế hoạch").findViewById<View>(R.id.ivGoToChild).performClick()
        settle()
        people.list().rowWithText("Trần Thị Bình").findViewById<View>(R.id.lnRoot).performClick()
        settle()
        assertEquals("Trần Thị Bình", view.findViewById<TextView>(R.id.tvImplementerName).text.toString())
        // The job position text joins the person's position and unit name with " - ".
        assertEquals("Chuyên viên - Phòng Kế hoạch", view.findViewById<TextView>(R.id.tvImplementerJobPosition).text.toString())

        // coordinators: one from the units tab, the others through a group (members already picked count once)
        view.findViewById<View>(R.id.lnCoordinator).performClick()
        settle()
        val multi = waitFor(add.childFragmentManager, ChooseEmployeeDialog::class.java)
        val units = waitFor(multi.childFragmentManager, OrganizationFragment::class.java)
        units.list().rowWithText("Phòng Kế hoạch").findViewById<View>(R.id.ivGoToChild).performClick()
        settle()
        units.list().rowWithText("Đỗ Thị Hoa").findViewById<View>(R.id.lnRoot).performClick()
        waitFor(multi.childFragmentManager, GroupFragment::class.java).list().rowWithText("Nhóm điều tra").performClick()
        multi.requireView().findViewById<View>(R.id.btnAccept).performClick()
        // Polls in 50 ms looper steps until the dialog is no longer added after accept, so the
        // chosen coordinators are applied before the next picker opens.
        waitUntil { settle(50); !multi.isAdded }

        view.findViewById<View>(R.id.flDueDate).performClick()
        // The date and priority dialogs live in the activity's fragment manager, not in the
        // sheet's child manager.
        pickDay(main.supportFragmentManager, "25")

        view.findViewById<View>(R.id.rlPriority).performClick()
        waitFor(main.supportFragmentManager, PriorityDialog::class.java).requireView()
            .findViewById<RecyclerView>(R.id.rvData).rowWithText(app.getString(R.string.high)).performClick()
        settle()

        view.findViewById<View>(R.id.lnPersonAssigning).performClick()
        waitFor(main.supportFragmentManager, AssignerDialog::class.java).requireView()
            .findViewById<RecyclerView>(R.id.rvData).rowWithText("Nguyễn Văn An").performClick()
        settle()
        // The shown assigner name confirms that the row pick was applied before saving.
        assertEquals("Nguyễn Văn An", view.findViewById<TextView>(R.id.tvPersonAssign).text.toString())

        // The text is written into the rich editor's inner mAre field; the server returns the
        // description as HTML, which is why the later check runs it through Html.fromHtml.
        view.findViewById<AREditor>(R.id.avDesc).mAre.setText("Theo phương án điều tra")
        view.findViewById<View>(R.id.tvSave).performClick()

        var started: android.content.Intent? = null
        // Each poll takes the next started intent and keeps it only if it targets
        // AloneFragmentActivity, otherwise it keeps any earlier match; intents for other
        // activities that start first are used up and skipped.
        waitUntil { settle(50); started = shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == AloneFragmentActivity::class.java.name } ?: started; started != null }
        assertEquals(TaskDetailFragment::class.java.name, started!!.getStringExtra("fragment_name"))
        // KEY_TASK_ID in the ARGS bundle is cast to Int; this links the save made in the UI to the
        // server read below.
        val taskId = started!!.getBundleExtra("ARGS")!!.get("KEY_TASK_ID") as Int

        // Blocking read straight from the API, so each picker is checked by the value it stored
        // and not by the value it shows.
        val detail = ServiceRetrofit.newInstance().getTaskDetail(taskId).blockingFirst().data!!.task!!
        assertEquals("Khảo sát chỉ số giá tiêu dùng", detail.taskName)
        assertEquals(binh, detail.executorID)
        assertEquals(an, detail.assignerID)
        // Coordinators are stored as one ';'-joined string; comparing them as sets ignores order
        // and repeats.
        assertEquals(setOf(hoa, an), detail.combinationIDs!!.split(";").toSet())
        // Picking the row labelled with the high string stores priority 3.
        assertEquals(3, detail.priority)
        // Only the day of month is checked, because the date dialog picks day 25 in whatever month
        // it opens on.
        assertEquals(25, DateTimeUtil.getDateFromString(detail.endDate).dayOfMonth)
        assertTrue(android.text.Html.fromHtml(detail.description).toString().contains("Theo phương án điều tra"))
        assertEquals(
            setOf("Thu thập giá khu vực Bắc", "Thu thập giá khu vực Nam"),
            detail.listTaskChild!!.map { it.taskName }.toSet()
        )

        // EventAddTask reloaded the task list: the new task is in it
        val list = waitFor(main.supportFragmentManager, ListTaskFragment::class.java)
        // Polls until the list's MultiTypeAdapter holds the new task ID; every item is cast to
        // TaskDetailEntity, so this assumes the list holds only that type.
        waitUntil {
            settle(50)
            (list.list().adapter as com.drakeet.multitype.MultiTypeAdapter).items.any { (it as TaskDetailEntity).taskID == taskId }
        }
    }

    @Test
    fun sheetClosedRightAfterOpeningLeavesNoFocusStepBehind() {
        val (_, add) = openAddTask()
        add.dismiss()
        settle()   // past the 300 ms after which the sheet focuses its name field
        // The test passes only if settle runs past the delayed step without failing and the sheet
        // is no longer added.
        assertFalse(add.isAdded)
    }

    @Test
    fun addTaskChecksNameFileSizeAndUnitWithoutUsers() {
        val (main, add) = openAddTask()
        val view = add.requireView()

        view.findViewById<EditText>(R.id.edtTaskName).setText("   ")
        view.findViewById<View>(R.id.tvSave).performClick()
        // A name made only of spaces counts as empty, so save shows the please-input toast.
        assertEquals(app.getString(R.string.please_input_task_name), latestToastText())

        view.findViewById<EditText>(R.id.edtTaskName).setText("Tệp quá lớn")
        // A file entry with fileSize 20480 goes straight into the adapter, skipping the file
        // picker; save must then refuse it with the too-large toast.
        add.fileAdapter.addItem(FileModel(fileName = "so-lieu.xlsx").apply { saveFileObject = SaveFileObject(fileSize = 20480L) })
        view.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(app.getString(R.string.file_attach_too_large), latestToastText())
        settle()
        // The sheet is still added and no AloneFragmentActivity start is queued, so the oversized
        // file stopped the save; peek reads the queue without removing anything.
        assertTrue(add.isAdded)
        assertEquals(null, shadowOf(main).peekNextStartedActivity()?.takeIf { it.component?.className == AloneFragmentActivity::class.java.name })

        // a group whose unit has no users cannot give coordinators: WarningDialog names the unit
        view.findViewById<View>(R.id.lnCoordinator).performClick()
        val multi = waitFor(add.childFragmentManager, ChooseEmployeeDialog::class.java)
        // This group's unit is expected to have no users, so accept raises a WarningDialog in the
        // activity's manager instead of filling in coordinators.
        waitFor(multi.childFragmentManager, GroupFragment::class.java).list().rowWithText("Nhóm pháp chế").performClick()
        multi.requireView().findViewById<View>(R.id.btnAccept).performClick()
        val warning = waitFor(main.supportFragmentManager, WarningDialog::class.java)
        // The expected message is description_warning formatted with the unit name; trim removes
        // any leading or trailing whitespace in the shown text.
        assertEquals(app.getString(R.string.description_warning, "Phòng Pháp chế"), warning.requireView().findViewById<TextView>(R.id.tvContent).text.toString().trim())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lnCoordinator).visibility)
    }

    @Test
    fun unitWarningKeepsItsTextWhenRecreated() {
        val (main, add) = openAddTask()
        add.requireView().findViewById<View>(R.id.lnCoordinator).performClick()
        val multi = waitFor(add.childFragmentManager, ChooseEmployeeDialog::class.java)
        waitFor(multi.childFragmentManager, GroupFragment::class.java).list().rowWithText("Nhóm pháp chế").performClick()
        multi.requireView().findViewById<View>(R.id.btnAccept).performClick()
        waitFor(main.supportFragmentManager, WarningDialog::class.java)
        main.recreate()   // as on a rotation: the system recreates the screen and its fragments from their saved state
        settle()
        // recreate replaces the activity, so the new MainActivity is read from GovApplication's
        // currentActivity; the old instance's fragment manager is no longer the one on screen.
        val again = GovApplication.mInstance.currentActivity as MainActivity
        val warning = waitFor(again.supportFragmentManager, WarningDialog::class.java).requireView()
        // The restored dialog must show the same formatted unit name as before recreation.
        assertEquals(app.getString(R.string.description_warning, "Phòng Pháp chế"), warning.findViewById<TextView>(R.id.tvContent).text.toString().trim())
    }
}
