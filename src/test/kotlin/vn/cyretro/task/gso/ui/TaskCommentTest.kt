/*
 * Tests the comment area and activity log of the task detail screen under Robolectric, checking
 * both the lists on screen and what the server keeps. openTask signs in, waits for the cached
 * user, launches TaskDetailFragment in AloneFragmentActivity and stores the fragment's root view
 * in screen. Every other helper reads screen, so openTask must run first. Comment rows are found
 * in rvActivity by their content text, and row actions go through commentAction, which taps a row
 * and picks an entry from the DialogCommentAction fragment. kept reads comments back through the
 * app's own ServiceRetrofit client, so parent links, tags and stored content can be checked beyond
 * the display.
 */
package vn.cyretro.task.gso.ui

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import vn.cyretro.task.gso.entity.comment.CustomParamComment
import vn.cyretro.task.gso.entity.comment.ParamGetComment
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.latestToastText
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.signIn
import vn.cyretro.task.gso.waitUntil

/** Comments and the activity log on a task's detail, as an.nguyen. Each test works on its own seeded task. */
@RunWith(RobolectricTestRunner::class)
class TaskCommentTest {
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * The root view of the detail opened by the latest openTask call. Each call replaces it, so
     * the helpers always act on the task opened most recently.
     */
    private lateinit var screen: View

    /** Signs in as an.nguyen and opens the task's detail the way the app does (AloneFragmentActivity). */
    private fun openTask(taskId: Int): TaskDetailFragment {
        signIn("an.nguyen", "Secret@123")
        // The detail is launched only after the sign-in has cached the user.
        waitUntil { GovCommon.getCacheUser()?.fullName == "Nguyễn Văn An" }
        // This host activity is built only to launch from. Its shadow's next started intent is
        // then built into the real detail activity.
        val host = Robolectric.buildActivity(AloneFragmentActivity::class.java).setup().get()
        AloneFragmentActivity.with(host).parameters(TaskDetailFragment.newBundle(taskId)).start(TaskDetailFragment::class.java)
        val activity = Robolectric.buildActivity(AloneFragmentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.frmContainer) as TaskDetailFragment
        screen = fragment.requireView()
        return fragment
    }

    /** The rows of a list on screen, each with its name and content texts. */
    private fun rows(list: View): List<View> {
        settle()
        // childCount covers only the rows laid out on screen, not the whole adapter, so rows
        // beyond the visible area are not returned.
        return (0 until (list as RecyclerView).childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The top-level comment row whose content holds the text (null when none). */
    private fun row(content: String) =
        rows(screen.findViewById(R.id.rvActivity)).firstOrNull { text(it, R.id.tvActivityContentComment).contains(content) }

    private fun type(text: String) {
        val edit = screen.findViewById<EditText>(R.id.edComment)
        // Appends one character at a time and moves the cursor to the end after each, so the text
        // watchers see typing as a user would produce it. The mention picker reacts to this.
        text.forEach { edit.append(it.toString()); edit.setSelection(edit.length()) }
    }

    private fun send() = screen.findViewById<View>(R.id.ivSend).performClick()

    /** Taps the comment and picks an action of DialogCommentAction. */
    private fun commentAction(fragment: TaskDetailFragment, row: View, action: Int) {
        // Tapping the content root opens DialogCommentAction, which is looked up by tag in the
        // detail's child manager. The settle after the action lets its effect start: the field is
        // filled, the clipboard is set or the delete is sent.
        row.findViewById<View>(R.id.lnContentRoot).performClick()
        settle()
        val dialog = fragment.childFragmentManager.findFragmentByTag("DialogCommentAction") as DialogFragment
        dialog.requireView().findViewById<View>(action).performClick()
        settle()
    }

    /** The task's comments as the server keeps them, through the app's own client. */
    private fun kept(taskId: Int): List<TaskActivityLogEntity> = ServiceRetrofit.newInstance()
        .getComments(ParamGetComment(pageSize = 100, customParam = CustomParamComment(taskId), taskID = taskId))
        .blockingFirst().data!!.pageData!!

    @Test
    fun commentsShowWithTheirRepliesUnderThem() {
        // Seed task 1 holds a root comment with one nested reply.
        openTask(1)
        waitUntil { row("gửi số liệu trước ngày 20") != null }
        val root = row("gửi số liệu trước ngày 20")!!
        assertEquals("Đỗ Thị Hoa", text(root, R.id.tvActivityName))
        // single() fails unless exactly one reply is nested under the root comment.
        val reply = rows(root.findViewById(R.id.rcvParentComment)).single()
        assertEquals("Trần Thị Bình", text(reply, R.id.tvActivityName))
        assertEquals("Em đang tổng hợp các tỉnh phía Nam", text(reply, R.id.tvActivityContentComment))
        // The reply's text does not show as a top-level row.
        assertNull(row("Em đang tổng hợp"))
    }

    @Test
    fun postAndReplyShowAtOnceAndGoInTheLog() {
        val fragment = openTask(4)
        waitUntil { screen.findViewById<View>(R.id.pbActivity).visibility == View.GONE }
        // Sending with an empty field must add nothing, as the count of two kept comments checked
        // below shows.
        send()
        type("Đã đặt phòng hội nghị")
        send()
        waitUntil { row("Đã đặt phòng hội nghị") != null }

        commentAction(fragment, row("Đã đặt phòng hội nghị")!!, R.id.lnReply)
        // The reply action puts the replied comment's author in tvReplyInfo above the field.
        assertEquals("Nguyễn Văn An", text(screen, R.id.tvReplyInfo))
        type("Sức chứa 200 người")
        send()
        // The reply shows up nested under its root, not as a new top-level row.
        waitUntil { row("Đã đặt phòng hội nghị")?.let { rows(it.findViewById(R.id.rcvParentComment)).size } == 1 }

        val comments = kept(4)
        assertEquals(2, comments.size)
        // Exactly one kept comment has no parent, and the reply's parentCommentID must point to
        // it.
        val root = comments.single { it.parentCommentID == null }
        assertTrue(root.commentContent!!.contains("Đã đặt phòng hội nghị"))
        assertEquals(root.taskCommentID, comments.single { it.commentContent!!.contains("Sức chứa 200 người") }.parentCommentID)

        screen.findViewById<View>(R.id.tvTabActivity).performClick()
        waitUntil { row("Sức chứa 200 người") != null && row("Đã đặt phòng hội nghị") != null }
        // In the activity tab, each entry is labelled with the author's name followed by "
        // commented".
        assertEquals("Nguyễn Văn An commented", text(row("Sức chứa 200 người")!!, R.id.tvActivityName))
    }

    @Test
    fun commentTheServerRefusesIsReported() {
        signIn("an.nguyen", "Secret@123")
        val api = ServiceRetrofit.newInstance()
        // A fresh task is created through the API, so deleting it touches no seeded task.
        val taskId = api.saveTask(TaskDetailEntity(taskName = "Rà soát danh mục hành chính", status = 1)).blockingFirst().data!!.taskID!!
        openTask(taskId)
        waitUntil { screen.findViewById<View>(R.id.pbActivity).visibility == View.GONE }
        // another user deletes the task meanwhile
        api.deleteTask(taskId).blockingFirst()
        ShadowToast.reset()
        type("Đã rà soát xong")
        send()
        // The refused comment ends in the generic ApplicationError toast.
        waitUntil { latestToastText() == RuntimeEnvironment.getApplication().getString(R.string.ApplicationError) }
    }

    @Test
    fun mentionPicksAMatchingUserAndTheCommentCarriesIt() {
        val fragment = openTask(5)
        waitUntil { screen.findViewById<View>(R.id.pbActivity).visibility == View.GONE }
        // setText puts the start of the message in at once. The "i" typed next makes the query
        // "gi", which must match exactly one user.
        screen.findViewById<EditText>(R.id.edComment).setText("Nhờ @g")
        type("i")
        val mentions = screen.findViewById<View>(R.id.rvMention)
        waitUntil { mentions.visibility == View.VISIBLE }
        val choice = rows(mentions).single()
        assertEquals("Võ Minh Giang", text(choice, R.id.tvName))
        choice.performClick()
        // Choosing a user replaces the query with @ and the full name followed by a space.
        assertEquals("Nhờ @Võ Minh Giang ", screen.findViewById<EditText>(R.id.edComment).text.toString())
        type("rà soát")
        send()
        waitUntil { row("rà soát") != null }
        assertEquals("Nhờ @Võ Minh Giang rà soát", text(row("rà soát")!!, R.id.tvActivityContentComment))
        val kept = kept(5).single()
        // The kept comment lists the chosen user's id in listTagUsers.
        assertTrue(kept.listTagUsers!!.contains("7b1c0d52-1f7e-4c35-9a51-0c6d1c2a0005"))
        // The stored content carries the mention in a form that GovCommon.hasMention recognizes,
        // while the row shows it as the plain @name.
        assertTrue(GovCommon.hasMention(kept.commentContent!!))

        // editing keeps the words as they were (one space after the last piece, for typing on)
        commentAction(fragment, row("rà soát")!!, R.id.lnEdit)
        assertEquals("Nhờ @Võ Minh Giang rà soát ", screen.findViewById<EditText>(R.id.edComment).text.toString())
        // Typing carries on after the trailing space that the edit action leaves.
        type("ngay")
        send()
        waitUntil { row("ngay") != null }
        assertEquals("Nhờ @Võ Minh Giang rà soát ngay", text(row("ngay")!!, R.id.tvActivityContentComment))
    }

    @Test
    fun editCopyAndDeleteAComment() {
        val fragment = openTask(7)
        waitUntil { screen.findViewById<View>(R.id.pbActivity).visibility == View.GONE }
        type("Danh mục tháng 11")
        send()
        waitUntil { row("Danh mục tháng 11") != null }

        commentAction(fragment, row("Danh mục tháng 11")!!, R.id.lnEdit)
        val edit = screen.findViewById<EditText>(R.id.edComment)
        assertEquals("Danh mục tháng 11", edit.text.toString())
        // Clearing the field first means the retyped text replaces the old content rather than
        // being appended to it.
        edit.setText("")
        type("Danh mục tháng 12")
        send()
        waitUntil { row("Danh mục tháng 12") != null }
        // single() checks that the edit changed the one kept comment instead of adding another.
        assertTrue(kept(7).single().commentContent!!.contains("Danh mục tháng 12"))

        commentAction(fragment, row("Danh mục tháng 12")!!, R.id.lnCopy)
        val clipboard = screen.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy action puts the plain content on the system clipboard as its first item.
        assertEquals("Danh mục tháng 12", clipboard.primaryClip!!.getItemAt(0).text.toString())

        commentAction(fragment, row("Danh mục tháng 12")!!, R.id.lnDelete)
        waitUntil { row("Danh mục tháng 12") == null }
        // After the delete, the server keeps no comments for the task.
        assertTrue(kept(7).isEmpty())

        screen.findViewById<View>(R.id.tvTabActivity).performClick()
        // The log keeps a delete entry that names the deleted content, even though the comment
        // itself is gone.
        waitUntil {
            rows(screen.findViewById(R.id.rvActivity))
                .any { text(it, R.id.tvActivityName) == "Nguyễn Văn An delete comment: Danh mục tháng 12" }
        }
    }
}
