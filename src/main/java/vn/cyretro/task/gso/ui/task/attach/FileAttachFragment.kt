/*
 * Screen for attaching files to a task, or in share mode for saving its existing file list without
 * the add button. Files come from the document picker, the camera or the gallery dialog, and each
 * one is added to the file list. A radio group decides whether the files also go to no child task,
 * all child tasks or a hand-picked set. Saving first uploads the list when any file lacks a file
 * ID, then asks the presenter to save the list with the chosen option.
 */
package vn.cyretro.task.gso.ui.task.attach

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import java.io.File
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.bottomsheet.EFileAttach
import vn.cyretro.task.gso.customview.bottomsheet.FileAttachBottomSheet
import vn.cyretro.task.gso.customview.chooseimages.ChooseImageDialogFragment
import vn.cyretro.task.gso.entity.files.EFileType
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.TaskModel
import vn.cyretro.task.gso.enums.EOptionUploadFile
import vn.cyretro.task.gso.events.EventReloadTask
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.task.attach.selectchildtask.ChildTaskSelectViewHolder
import vn.cyretro.task.gso.ui.task.attach.selectchildtask.DialogSelectChildTask
import vn.cyretro.task.gso.ui.task.attach.selectfile.DocumentListAdapter
import vn.cyretro.task.gso.utils.FileUtility
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Màn đính kèm file cho công việc hoặc chia sẻ file cho công việc con
 */
class FileAttachFragment : BaseFragment<IFileAttachContract.IFileAttachPresenter>(),
    IFileAttachContract.IFileAttachView {

    companion object {
        // request codes of GovCommon.showChooseFile / captureImage
        private const val REQUEST_CHOOSE_FILE = 100
        private const val REQUEST_CAMERA = 300

        /**
         * File đã chọn (tài liệu) hoặc vừa chụp (camera vào imageFile) từ kết quả trả về;
         * null khi không có hoặc file không hợp lệ (đã báo lỗi)
         */
        fun readPickedFile(fragment: BaseFragment<*>, requestCode: Int, data: Intent?, imageFile: File?): FileModel? {
            // The model starts empty and is filled according to the request code. Unknown codes
            // return null before any validation.
            val model = FileModel()
            when (requestCode) {
                // chọn file trong thư mục
                REQUEST_CHOOSE_FILE -> {
                    // A document result with no data URI gives null without showing any error.
                    val contentURI = data?.data ?: return null
                    model.file = FileUtility.getFile(fragment.mActivity, contentURI)
                    model.fileName = FileUtility.getFileName(contentURI, fragment.mActivity)
                    // The type is IMAGE when the picked file name counts as an image and FILE
                    // otherwise; a null name is checked as an empty string.
                    model.fileType = if (FileUtility.isImageType(model.fileName ?: "")) {
                        EFileType.IMAGE.code
                    } else {
                        EFileType.FILE.code
                    }
                }
                // chụp ảnh
                REQUEST_CAMERA -> {
                    // The camera result reads nothing from the intent: the path and name come from
                    // the file passed in, which chooseFile created before launching the camera.
                    model.path = imageFile?.absolutePath
                    model.fileName = imageFile?.name
                    model.fileType = EFileType.CAMERA_IMAGE.code
                }
                else -> return null
            }
            // The name is validated first and the file second. Each failure shows its own toast
            // and returns null.
            if (model.fileName.isNullOrEmpty() || !GovCommon.isValidateFile(model.fileName!!)) {
                fragment.showToastError(fragment.getString(R.string.invalid_file))
                return null
            }
            if (!GovCommon.isValidateFile(model.file)) {
                fragment.showToastError(fragment.getString(R.string.invalid_file_size))
                return null
            }
            return model
        }

        /**
         * @param task công việc được đính kèm file
         * @param files danh sách file ban đầu
         * @param isShare chia sẻ file đã có hay tải file mới lên
         */
        fun newInstance(task: TaskDetailEntity, files: ArrayList<FileModel?>, isShare: Boolean): FileAttachFragment {
            // The fields are set directly on the new fragment, and null entries in files are
            // dropped as the rest are copied into a new list.
            val fragment = FileAttachFragment()
            fragment.taskItem = task
            fragment.listFile = ArrayList(files.filterNotNull())
            fragment.isShareFile = isShare
            return fragment
        }
    }

    private var taskItem: TaskDetailEntity? = null
    private var listFile = arrayListOf<FileModel>()
    private var isShareFile = false
    /**
     * Files are not applied to child tasks until the radio group changes this option.
     */
    private var optionUploadFile = EOptionUploadFile.DO_NOT_USE_FOR_CHILD_TASK

    /**
     * Danh sách công việc con được chọn để áp dụng
     */
    private var listTaskSelected = arrayListOf<TaskDetailEntity>()
    /**
     * Created in initRvFile, so it must not be used before initView has run.
     */
    private lateinit var fileAdapter: DocumentListAdapter
    private val childTaskAdapter = MultiTypeAdapter()

    /**
     * File ảnh chụp từ camera
     */
    private var imageFile: File? = null

    /**
     * Nhận danh sách ảnh chọn từ thư viện
     */
    private val onChooseImage: (ArrayList<FileModel>) -> Any? = FileAttachFragmentOnChooseImage(this)

    override fun getLayoutId(): Int {
        return R.layout.fragment_file_attach
    }

    override fun getPresenter(): IFileAttachContract.IFileAttachPresenter {
        // The presenter receives this view and the fragment's composite disposable.
        return FileAttachPresenter(this, compositeDisposable)
    }

    /**
     * Hàm khởi tạo view
     */
    override fun initView(view: View) {
        // The title and the add-file button depend on share mode, so newInstance must set that
        // mode before the view is built. Setup errors go to the shared handler.
        try {
            view.findViewById<AppCompatTextView>(R.id.tvTitle).text =
                getString(if (isShareFile) R.string.share_file else R.string.attachment_file)
            view.findViewById<LinearLayout>(R.id.lnAddFile).visibility =
                if (isShareFile) View.GONE else View.VISIBLE
            initRvFile(view)
            initOption(view)
            initListener(view)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm khởi tạo danh sách file
     */
    private fun initRvFile(view: View) {
        // Deleting a row removes that file from the adapter, and a null file is ignored.
        fileAdapter = DocumentListAdapter(mActivity, listFile) { file ->
            file?.let { fileAdapter.removeItem(it) }
        }
        view.findViewById<RecyclerView>(R.id.rvFile).layoutManager =
            LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.rvFile).adapter = fileAdapter
    }

    /**
     * Hàm khởi tạo lựa chọn áp dụng cho công việc con
     */
    private fun initOption(view: View) {
        // The child-task options appear only when the task has child tasks.
        view.findViewById<LinearLayout>(R.id.lnOption).visibility =
            if (taskItem?.listTaskChild.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Removing a chosen child task clears its selected flag and drops it from
        // listTaskSelected, which is the same list the adapter shows.
        childTaskAdapter.register(
            TaskDetailEntity::class.java,
            ChildTaskSelectViewHolder(mActivity) { task ->
                task.isSelected = false
                listTaskSelected.remove(task)
                childTaskAdapter.notifyDataSetChanged()
            }
        )
        view.findViewById<RecyclerView>(R.id.rvChildTask).layoutManager = LinearLayoutManager(mActivity)
        view.findViewById<RecyclerView>(R.id.rvChildTask).adapter = childTaskAdapter
        // The adapter shows listTaskSelected itself, so changes to that list appear after
        // notifyDataSetChanged.
        childTaskAdapter.items = listTaskSelected

        // Any checked ID other than the two options falls back to not using child tasks. The child
        // list is visible only for the select option.
        view.findViewById<RadioGroup>(R.id.rgOption).setOnCheckedChangeListener { _, checkedId ->
            optionUploadFile = when (checkedId) {
                R.id.rbUseAll -> EOptionUploadFile.USE_FOR_ALL_CHILD_TASK
                R.id.rbSelectChild -> EOptionUploadFile.SELECT_CHILD_TASK_FOR_USING
                else -> EOptionUploadFile.DO_NOT_USE_FOR_CHILD_TASK
            }
            requireView().findViewById<RecyclerView>(R.id.rvChildTask).visibility =
                if (optionUploadFile == EOptionUploadFile.SELECT_CHILD_TASK_FOR_USING) View.VISIBLE else View.GONE
        }
        // Each tap on the select option opens the child-task dialog, even when the option is
        // already checked.
        view.findViewById<RadioButton>(R.id.rbSelectChild).setOnClickListener {
            GovCommon.disableView(it)
            selectChildTask()
        }
    }

    /**
     * Hàm khởi tạo sự kiện view
     */
    private fun initListener(view: View) {
        view.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            GovCommon.disableView(it)
            mActivity.mNavigator.popFragment()
        }
        view.findViewById<LinearLayout>(R.id.lnAddFile).setOnClickListener {
            GovCommon.disableView(it)
            // The bottom sheet returns the chosen source, and its id picks the branch in
            // chooseFile.
            FileAttachBottomSheet(taskItem) { option ->
                chooseFile(option.id)
            }.show(childFragmentManager, FileAttachBottomSheet::class.java.simpleName)
        }
        view.findViewById<AppCompatTextView>(R.id.tvSave).setOnClickListener {
            GovCommon.disableView(it)
            saveFile()
        }
    }

    /**
     * Hàm chọn file theo nguồn: tài liệu, camera, thư viện ảnh
     */
    private fun chooseFile(option: Int?) {
        try {
            when (option) {
                // Documents and camera photos come back through onActivityResult, while gallery
                // images come back through the dialog's done callback.
                EFileAttach.ATTACH.value -> GovCommon.showChooseFile(this)
                EFileAttach.CAMERA.value -> {
                    // A new temp file is made for each camera launch and kept, so onActivityResult
                    // can read the photo from it.
                    imageFile = GovCommon.createTmpFile()
                    GovCommon.startCamera(this, imageFile)
                }
                EFileAttach.GALLERY.value -> {
                    // Null images are dropped before the list is passed to onChooseImage.
                    ChooseImageDialogFragment.newInstance(arrayListOf())
                        .setDoneConsumer { images -> onChooseImage(ArrayList(images.filterNotNull())) }
                        .show(childFragmentManager, ChooseImageDialogFragment::class.java.simpleName)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm chọn công việc con áp dụng
     */
    private fun selectChildTask() {
        try {
            // The dialog gets the current selection. On confirm, its result replaces the list in
            // place, so the adapter keeps showing the same list object.
            DialogSelectChildTask(taskItem, listTaskSelected) { list ->
                listTaskSelected.clear()
                listTaskSelected.addAll(list)
                childTaskAdapter.notifyDataSetChanged()
            }.show(childFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Thêm các ảnh được chọn từ thư viện
     */
    fun onChooseImageDone(images: ArrayList<FileModel>) {
        try {
            // Images are appended in order. An exception stops the loop, and later images are then
            // not added.
            images.forEach {
                fileAdapter.addItem(it)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Cancelled or failed results are ignored, and an invalid pick adds nothing because
            // readPickedFile returns null.
            if (resultCode != Activity.RESULT_OK) return
            readPickedFile(this, requestCode, data, imageFile)?.let { fileAdapter.addItem(it) }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm lưu: tải các file mới lên trước rồi lưu danh sách file cho công việc
     */
    private fun saveFile() {
        try {
            // Choosing the select option with no child task picked stops the save with an error.
            if (optionUploadFile == EOptionUploadFile.SELECT_CHILD_TASK_FOR_USING && listTaskSelected.isEmpty()) {
                nothingTaskChildSelected()
                return
            }
            val files = getListFile()
            // A file without a file ID is not on the server yet, so the list is passed to the
            // upload call first. If every file has an ID, saving starts at once.
            if (files.any { it.fileId.isNullOrEmpty() }) {
                // The callback hides the loading dialog, then either saves or shows an error.
                TaskModel(ServiceRetrofit.newInstance()).uploadFile(this, ArrayList<FileModel?>(files)) { isSuccess ->
                    hideDialogLoading()
                    if (isSuccess) uploadFileDone() else uploadFileFailed()
                }
            } else {
                uploadFileDone()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun getListFile(): ArrayList<FileModel> {
        // Null entries in the adapter list are dropped, and a null list gives an empty copy.
        return ArrayList(fileAdapter.items?.filterNotNull() ?: listOf())
    }

    /**
     * Các file đã được tải lên, lưu danh sách file cho công việc
     */
    override fun uploadFileDone() {
        // The all-children flag comes from the option. The selected child list is passed only for
        // the select option and null otherwise, and a missing task ID becomes 0.
        mPresenter.saveListFile(
            optionUploadFile == EOptionUploadFile.USE_FOR_ALL_CHILD_TASK,
            taskItem?.taskID ?: 0,
            if (optionUploadFile == EOptionUploadFile.SELECT_CHILD_TASK_FOR_USING) listTaskSelected else null,
            taskItem?.getCombination(),
            getListFile(),
            isShareFile
        )
    }

    override fun nothingTaskChildSelected() {
        showToastError(getString(R.string.nothing_task_child_select))
    }

    override fun notFileSelected() {
        showToastError(getString(R.string.attach_file_not_selected))
    }

    /**
     * Shows the same message as nothingTaskChildSelected.
     */
    override fun notSelectTaskForUse() {
        showToastError(getString(R.string.nothing_task_child_select))
    }

    override fun uploadFileSuccess() {
        EventBus.getDefault().post(EventReloadTask())
        mActivity.mNavigator.popFragment()
    }

    override fun uploadFileFailed() {
        showToastError(getString(R.string.ApplicationError))
    }
}
