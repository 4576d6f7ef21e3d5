/*
 * Drives the attachment flows of a task's detail screen end to end under Robolectric: picking a
 * document, taking a photo, choosing gallery pictures, viewing, downloading, sharing and deleting
 * files, and showing comment attachments. Every test signs in first, then opens a detail through
 * the app's own activity launch and works only through view clicks and waits. Results are checked
 * twice: in what the detail's file adapter lists, and in what the server returns, either through
 * keptBytes or through direct ServiceRetrofit calls. The helpers must run in order: openDetail,
 * then the tvAddFile tap before chooseAttachOption, and openFile before fileAction.
 */
package vn.cyretro.task.gso.ui

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.util.ReflectionHelpers
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.customview.bottomsheet.FileAttachBottomSheet
import vn.cyretro.task.gso.customview.chooseimages.ChooseImageDialogFragment
import vn.cyretro.task.gso.entity.comment.CustomParamComment
import vn.cyretro.task.gso.entity.comment.ParamGetComment
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.CommentEntity
import vn.cyretro.task.gso.entity.task.SaveFileObject
import vn.cyretro.task.gso.entity.task.SaveListFileParam
import vn.cyretro.task.gso.latestToastText
import vn.cyretro.task.gso.row
import vn.cyretro.task.gso.saveSession
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.ui.task.attach.FileAttachFragment
import vn.cyretro.task.gso.ui.task.attach.selectchildtask.DialogSelectChildTask
import vn.cyretro.task.gso.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.task.gso.ui.viewimagefulls.dialogs.DialogFileAction
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.waitUntil

/** Attachments of a task, on the seeded task 1201 (children 1202, 1203) that only this area uses. */
@RunWith(RobolectricTestRunner::class)
class TaskFileTest {
    /**
     * Kotlin puts the annotation on the property's getter, which is the form JUnit needs to find
     * the rule on every test.
     */
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * This is a getter and not a stored value, so each use reads the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reflection is needed because the cache is a private static map; once it is empty,
     * FileProvider builds its path mapping again from the current test's folders.
     */
    @Before
    fun freshFileProviderPaths() {
        // FileProvider keeps the folders it resolves in a static cache, while each Robolectric test has new app folders
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /**
     * Stores a session, asks for the user's info, and waits until the cached user carries the
     * expected full name, so the screens opened later find a signed-in user.
     */
    private fun signIn() {
        saveSession("an.nguyen", "Secret@123", cookie = "ended-session")
        ServiceBusiness.getUserInfo()
        waitUntil { GovCommon.getCacheUser()?.fullName == "Nguyễn Văn An" }
    }

    /** Opens the task's detail the way the app does (AloneFragmentActivity) and waits for it to show the task. */
    private fun openDetail(taskId: Int): Pair<AloneFragmentActivity, TaskDetailFragment> {
        // This first activity only serves to launch: the with(...).start call records its intent
        // on the host's shadow instead of starting anything.
        val host = Robolectric.buildActivity(AloneFragmentActivity::class.java).setup().get()
        AloneFragmentActivity.with(host).parameters(TaskDetailFragment.newBundle(taskId)).start(TaskDetailFragment::class.java)
        // Builds the real screen from the recorded intent, so the detail fragment receives the
        // same bundle the app would pass.
        val activity = Robolectric.buildActivity(AloneFragmentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val detail = activity.supportFragmentManager.findFragmentById(R.id.frmContainer) as TaskDetailFragment
        // A non-empty task name is the sign that the task's detail has loaded; the file adapter is
        // read only after this.
        waitUntil { detail.view?.findViewById<TextView>(R.id.tvTaskName)?.text?.isNotEmpty() == true }
        return activity to detail
    }

    /** A document provider's content URI for a small file: its name and bytes, as the picker answers. */
    private fun pickedDocument(activity: Activity, name: String, bytes: ByteArray): Uri {
        // The name is part of the URI path, so a name holding a slash adds segments: for
        // "scans/minutes-scan.pdf", lastPathSegment is "minutes-scan.pdf", while the cursor below
        // answers the full name.
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/$name")
        val cursor = RoboCursor()
        cursor.setColumnNames(listOf(OpenableColumns.DISPLAY_NAME))
        cursor.setResults(arrayOf(arrayOf<Any>(name)))
        // The name query and the byte stream are both registered under the same URI, so the app
        // gets the display name and the content from the one picked document.
        shadowOf(activity.contentResolver).setCursor(uri, cursor)
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        return uri
    }

    /** The phone's MediaStore holding the pictures of the cursor. */
    private fun mediaStore(pictures: Cursor) = object : ContentProvider() {
        override fun onCreate() = true
        // Every query gets the same cursor whatever its projection or selection, so the cursor
        // must hold every column the gallery reads.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) = pictures
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** Taps a row (0 document, 1 camera, 2 gallery) of the attach sheet opened from the fragment. */
    private fun chooseAttachOption(fragment: Fragment, row: Int) {
        // The sheet is looked up by the tag equal to its class's simple name. There are two waits
        // because the sheet's view exists before its RecyclerView has laid out the row holders.
        waitUntil { fragment.childFragmentManager.findFragmentByTag(FileAttachBottomSheet::class.java.simpleName)?.view != null }
        val sheet = fragment.childFragmentManager.findFragmentByTag(FileAttachBottomSheet::class.java.simpleName)!!
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.rvData)
        waitUntil { rows.findViewHolderForAdapterPosition(row) != null }
        rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** Saves the attach screen shown over the detail and waits until the detail lists the file. */
    private fun saveAndWaitForFile(activity: AloneFragmentActivity, detail: TaskDetailFragment, fileName: String): FileModel {
        // The attach screen sits in the activity's fragment manager, not among the detail's child
        // fragments.
        waitUntil { activity.supportFragmentManager.fragments.any { it is FileAttachFragment && it.view != null } }
        val attach = activity.supportFragmentManager.fragments.first { it is FileAttachFragment }
        attach.requireView().findViewById<View>(R.id.tvSave).performClick()
        // If more than one listed file has the name, the first match is returned.
        waitUntil { detail.fileAdapter.items?.any { it.fileName == fileName } == true }
        return detail.fileAdapter.items!!.first { it.fileName == fileName }
    }

    /** Taps the detail's file of that name; answers the full-screen viewer it opens. */
    private fun openFile(activity: AloneFragmentActivity, detail: TaskDetailFragment, fileName: String): ViewImageFullActivity {
        val rows = detail.requireView().findViewById<RecyclerView>(R.id.rvFile)
        // indexOfFirst gives -1 when the name is not listed; no view holder exists at -1, so the
        // wait below cannot be met.
        val index = detail.fileAdapter.items!!.indexOfFirst { it.fileName == fileName }
        // Scrolling first makes sure the row is bound, so that its view holder can be found.
        rows.scrollToPosition(index)
        waitUntil { rows.findViewHolderForAdapterPosition(index) != null }
        rows.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        // The viewer is built from the intent that the row tap recorded on the detail's activity.
        val viewer = Robolectric.buildActivity(ViewImageFullActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Checks that the viewer opened on the file that was tapped, not just on the first page.
        assertEquals(fileName, viewer.findViewById<TextView>(R.id.tvFileName).text.toString())
        return viewer
    }

    /** Opens the viewer's more menu and taps download, share or delete. */
    private fun fileAction(viewer: ViewImageFullActivity, actionId: Int) {
        viewer.findViewById<View>(R.id.ivMore).performClick()
        waitUntil { viewer.supportFragmentManager.fragments.any { it is DialogFileAction && it.view != null } }
        // actionId is the view id of the menu entry; the tests pass lnDownload, lnShare and
        // lnDelete.
        viewer.supportFragmentManager.fragments.first { it is DialogFileAction }.requireView().findViewById<View>(actionId).performClick()
    }

    /** The bytes the server keeps for a file, read through the image path the app builds. */
    private fun keptBytes(fileId: String?): ByteArray {
        val link = GovCommon.getLinkDownLoadFile(fileId)
        // The link carries headers besides its URL, and each of them is copied onto the request.
        val connection = URL(link.toStringUrl()).openConnection() as HttpURLConnection
        link.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        // HttpURLConnection throws on an error status when the stream is read, so a file the
        // server lacks fails the test here.
        return connection.inputStream.use { it.readBytes() }
    }

    /** Signs in, opens task 1201's detail and its document picker (the first attach option), media permissions granted. */
    private fun openDocumentPicker(): Triple<AloneFragmentActivity, TaskDetailFragment, ShadowActivity.IntentForResult> {
        signIn()
        val (activity, detail) = openDetail(1201)
        // The media permissions are granted before the tap, so they are already in place when the
        // document option runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        detail.requireView().findViewById<View>(R.id.tvAddFile).performClick()
        chooseAttachOption(detail, 0)
        // peek waits without taking the intent; nextStartedActivityForResult then takes it, so the
        // returned entry is the picker.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return Triple(activity, detail, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun attachDocumentFromPicker() {
        val (activity, detail, picker) = openDocumentPicker()
        // The started intent wraps the GET_CONTENT intent in its EXTRA_INTENT extra, as a chooser
        // does.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
        // Non-text bytes are appended, so the exact comparison below checks a byte-for-byte round
        // trip and not only text.
        val bytes = "%PDF-1.4 report of the quarter".toByteArray() + byteArrayOf(0, -1, 7)
        // Delivers the picker's answer to the activity as if the user had chosen the document.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickedDocument(activity, "quarter-report.pdf", bytes)))

        val file = saveAndWaitForFile(activity, detail, "quarter-report.pdf")
        assertArrayEquals(bytes, keptBytes(file.fileId))
    }

    @Test
    fun pickedDocumentNamedWithItsFolderIsAttached() {
        val (activity, detail, picker) = openDocumentPicker()
        // a provider may name the document with the folder it sits in
        val bytes = "%PDF-1.4 scanned minutes".toByteArray()
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickedDocument(activity, "scans/minutes-scan.pdf", bytes)))

        // The listed name keeps its folder part: it comes from the cursor's display name, not from
        // the URI's last segment.
        val file = saveAndWaitForFile(activity, detail, "scans/minutes-scan.pdf")
        assertArrayEquals(bytes, keptBytes(file.fileId))
    }

    @Test
    fun pickedFileOfRefusedTypeIsNotAttached() {
        val (activity, _, picker) = openDocumentPicker()
        // A .txt file is offered; the app answers with the invalid_file toast and never opens the
        // attach screen, so there is nothing to save.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickedDocument(activity, "notes.txt", "plain notes".toByteArray())))
        waitUntil { latestToastText() == app.getString(R.string.invalid_file) }
        assertTrue(activity.supportFragmentManager.fragments.none { it is FileAttachFragment })
    }

    @Test
    fun attachPhotoFromCameraAfterPermission() {
        signIn()
        val (activity, detail) = openDetail(1201)
        // No camera permission is granted before this tap, unlike in the document tests, so the
        // request path runs.
        detail.requireView().findViewById<View>(R.id.tvAddFile).performClick()
        chooseAttachOption(detail, 1)
        waitUntil { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // only the permission is asked: the camera waits for the answer
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivityForResult.intent.action)
        // The sequence takes each started intent until none is left, so the peek further down only
        // sees intents started after the grant.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivityForResult }.none { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The shadow grant comes before the callback, so the app's own permission check agrees
        // with the result it is given.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = byteArrayOf(-1, -40, -1, -32, 0, 16, 74, 70, 73, 70, 0, 1, -1, -39)
        // Writes the bytes at the name that the output URI's last segment gives, inside cacheDir,
        // as the camera would before it returns.
        File(app.cacheDir, output.lastPathSegment!!).writeBytes(photo)
        // The data is null because the photo reaches the app through the output URI and not
        // through the result intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)

        // The attached file takes its name from the output URI's last segment.
        val file = saveAndWaitForFile(activity, detail, output.lastPathSegment!!)
        assertArrayEquals(photo, keptBytes(file.fileId))
    }

    @Test
    fun attachTwoPicturesFromGallery() {
        signIn()
        val (activity, detail) = openDetail(1201)
        val media = MatrixCursor(
            arrayOf(
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME
            )
        )
        listOf("beach.png", "forest.jpg").forEachIndexed { i, name ->
            val picture = File(app.filesDir, name).apply { writeBytes(byteArrayOf(-119, 80, 78, 71, i.toByte())) }
            // i fills both date columns, so the two rows have different dates.
            media.addRow(arrayOf<Any>(picture.absolutePath, i, i, "Camera", name))
        }
        // "media" is the authority of MediaStore URIs, so the gallery's queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal("media", mediaStore(media))
        detail.requireView().findViewById<View>(R.id.tvAddFile).performClick()
        chooseAttachOption(detail, 2)

        val tag = ChooseImageDialogFragment::class.java.simpleName
        waitUntil { detail.childFragmentManager.findFragmentByTag(tag)?.view != null }
        val gallery = detail.childFragmentManager.findFragmentByTag(tag)!!.requireView()
        // The grid is the first child of rvImage, not rvImage itself.
        val grid = gallery.findViewById<ViewGroup>(R.id.rvImage).getChildAt(0) as RecyclerView
        // Tapping both rows selects both pictures before the header's confirm action.
        for (row in 0..1) {
            waitUntil { grid.findViewHolderForAdapterPosition(row) != null }
            grid.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        }
        gallery.findViewById<View>(R.id.hvChooseImage).findViewById<View>(R.id.tvRight).performClick()

        // Waiting for one picture is enough, since forest.jpg must already be listed along with
        // it.
        saveAndWaitForFile(activity, detail, "beach.png")
        assertTrue(detail.fileAdapter.items!!.any { it.fileName == "forest.jpg" })
    }

    @Test
    fun viewFileFullScreenAndSwipeToNext() {
        signIn()
        val (activity, detail) = openDetail(1201)
        val viewer = openFile(activity, detail, "plan.pdf")
        val pages = viewer.findViewById<ViewPager>(R.id.vpViewImageDetails)
        // The viewer has one page for each file the detail lists, not only for pictures.
        assertEquals(detail.fileAdapter.items!!.size, pages.adapter!!.count)
        pages.currentItem = pages.currentItem + 1
        // Running the main looper lets the page change reach the viewer, which then updates the
        // file name.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // In this task's list, minutes.docx comes right after plan.pdf.
        assertEquals("minutes.docx", viewer.findViewById<TextView>(R.id.tvFileName).text.toString())
    }

    @Test
    fun downloadFileAndOpenIt() {
        signIn()
        val (activity, detail) = openDetail(1201)
        // The storage permission is granted first, so the download goes ahead without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val viewer = openFile(activity, detail, "plan.pdf")
        fileAction(viewer, R.id.lnDownload)

        waitUntil { shadowOf(viewer).peekNextStartedActivity() != null }
        val open = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        val expected = "%PDF-1.4 Kế hoạch công tác năm 2027".toByteArray()
        val fileId = detail.fileAdapter.items!!.first { it.fileName == "plan.pdf" }.fileId
        // The download is saved under the root dir as "<fileId>.pdf", and the opened intent points
        // at that same file.
        assertArrayEquals(expected, File(GovCommon.getRootDirPath(app), "$fileId.pdf").readBytes())
        assertEquals("$fileId.pdf", open.data!!.lastPathSegment)
    }

    @Test
    fun shareFileToChosenChildTask() {
        signIn()
        val (activity, detail) = openDetail(1201)
        val viewer = openFile(activity, detail, "minutes.docx")
        fileAction(viewer, R.id.lnShare)

        waitUntil { viewer.supportFragmentManager.fragments.any { it is FileAttachFragment && it.view != null } }
        val share = viewer.supportFragmentManager.fragments.first { it is FileAttachFragment }
        // Choosing the child option opens the child task picker inside the share screen.
        share.requireView().findViewById<View>(R.id.rbSelectChild).performClick()
        waitUntil { share.childFragmentManager.fragments.any { it is DialogSelectChildTask && it.view != null } }
        val choose = share.childFragmentManager.fragments.first { it is DialogSelectChildTask }.requireView()
        val children = choose.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { children.findViewHolderForAdapterPosition(1) != null }
        // Position 1 is the second child; the checks below show that it is task 1203, which
        // receives the file, while 1202 does not.
        children.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        choose.findViewById<View>(R.id.btnAccept).performClick()
        share.requireView().findViewById<View>(R.id.tvSave).performClick()
        // The share screen closing marks the end of the save.
        waitUntil { viewer.supportFragmentManager.fragments.none { it is FileAttachFragment } }

        val (_, second) = openDetail(1203)
        // Waits here because 1203's file list loads after its task name.
        waitUntil { second.fileAdapter.items?.any { it.fileName == "minutes.docx" } == true }
        val (_, first) = openDetail(1202)
        assertFalse(first.fileAdapter.items!!.any { it.fileName == "minutes.docx" })
    }

    @Test
    fun commentPicturesWithoutFileTypeShowAsPictures() {
        signIn()
        val api = ServiceRetrofit.newInstance()
        // the comment's files have their names but no FileType
        val names = listOf("site-photo.jpg", "banner.gif")
        val files = names.map { name ->
            val part = MultipartBody.Part.createFormData("file0", name, byteArrayOf(-1, -40, -1, -39).toRequestBody("multipart/form-data".toMediaTypeOrNull()))
            SaveFileObject(fileID = api.uploadFile(part).blockingFirst().data!![0].fileID, fileName = name)
        }
        // The attachments are sent as a JSON string of SaveFileObject with no FileType, so the
        // screen has only the names to go by.
        api.taskSaveComment(CommentEntity(taskID = 1203, commentContent = "Ảnh hiện trường", attachments = GovCommon.convertObjectToJson(files))).blockingFirst()
        val (_, detail) = openDetail(1203)
        val comments = detail.requireView().findViewById<RecyclerView>(R.id.rvActivity)
        // settle runs on each try, so the comment list can load and bind before it is checked.
        waitUntil { settle(); comments.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.lnAttachment)?.visibility == View.VISIBLE }
        val shown = comments.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rcvAttachment)
        for (position in 0..1) {
            // A shown background with a hidden icon means the row is drawn as a picture; the
            // message names the file that failed.
            assertEquals(names[position], View.VISIBLE, shown.row(position).findViewById<View>(R.id.ivBackground).visibility)
            assertEquals(View.GONE, shown.row(position).findViewById<View>(R.id.ivIcon).visibility)
        }
    }

    @Test
    fun deleteFileFromViewer() {
        signIn()
        val api = ServiceRetrofit.newInstance()
        val part = MultipartBody.Part.createFormData("file0", "obsolete.pdf", "%PDF old".toByteArray().toRequestBody("multipart/form-data".toMediaTypeOrNull()))
        val uploaded = api.uploadFile(part).blockingFirst().data!![0]
        // Attaches the uploaded file to task 1201, with the task as its own master; the answer's
        // first entry is the attachment id.
        val attachmentId = api.saveListFile(arrayListOf(SaveListFileParam(fileID = uploaded.fileID, taskID = 1201, masterID = 1201))).blockingFirst().data!![0]
        // a comment that shows the file, as the app saves a comment's files (their SaveFileObject)
        val shown = GovCommon.convertObjectToJson(listOf(SaveFileObject(attachmentID = attachmentId.toLong(), fileID = uploaded.fileID, fileName = "obsolete.pdf")))
        api.taskSaveComment(CommentEntity(taskID = 1201, commentContent = "Bản cũ", attachments = shown)).blockingFirst()
        val (activity, detail) = openDetail(1201)
        val comments = detail.requireView().findViewById<RecyclerView>(R.id.rvActivity)
        // This is a function and not a value, so each call reads the row's current view holder
        // after any rebind.
        fun commentFiles() = comments.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.lnAttachment)?.visibility
        waitUntil { settle(); commentFiles() == View.VISIBLE }
        val viewer = openFile(activity, detail, "obsolete.pdf")
        fileAction(viewer, R.id.lnDelete)

        // The viewer finishes once the delete is done.
        waitUntil { viewer.isFinishing }
        assertFalse(detail.fileAdapter.items!!.any { it.fileName == "obsolete.pdf" })
        // Null attachments count as empty, so a task with no files passes.
        val kept = api.getTaskDetail(1201).blockingFirst().data!!.task!!.attachments ?: ""
        assertFalse(kept.contains("obsolete.pdf"))
        // The comment's attachment area hides once it has no file left.
        waitUntil { settle(); commentFiles() == View.GONE }
        // single() fails unless task 1201 has exactly one comment, the one saved above.
        val comment = api.getComments(ParamGetComment(customParam = CustomParamComment(1201), taskID = 1201)).blockingFirst().data!!.pageData!!.single()
        assertFalse(comment.attachments!!.contains("obsolete.pdf"))
    }
}
