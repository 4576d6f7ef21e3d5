/*
 * Shows a list of file attachments full screen in a swipeable pager, one ImageFullFragment per
 * file, starting at a chosen index. The companion's start packs the list as JSON, the index, an
 * optional task JSON and a comment flag into the intent, and initView decodes them before it
 * builds the pager. Page changes keep the shared position field in step with the visible page, and
 * every file action reads the current file through it. The more button opens DialogFileAction,
 * whose choice downloads, shares through FileAttachFragment, or deletes the file and closes the
 * screen.
 */
package vn.cyretro.task.gso.ui.viewimagefulls

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_view_image_full.*

import org.greenrobot.eventbus.EventBus

import java.io.File

import vn.cyretro.task.R
import vn.cyretro.task.gso.adapter.BaseFragmentPagerAdapter
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.TaskModel
import vn.cyretro.task.gso.enums.FileMimeTypeEnum
import vn.cyretro.task.gso.events.EventRemoveFile
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.task.attach.FileAttachFragment
import vn.cyretro.task.gso.ui.viewimagefulls.details.ImageFullFragment
import vn.cyretro.task.gso.ui.viewimagefulls.dialogs.DialogFileAction
import vn.cyretro.task.gso.ui.viewimagefulls.dialogs.FileActionEnum
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Mô tả: Màn hình Xem file dạng ảnh full(chi tiết)
 */
class ViewImageFullActivity : BaseActivity<ViewImageFullActivityPresenter>(), IViewImageFullContract.IViewImageFullView {

    companion object {
        private const val IMAGES: String = "IMAGES"
        private const val POSITION: String = "POSITION"
        private const val TASK_ITEM: String = "TASK_ITEM"
        private const val IS_VIEW_FROM_COMMENT: String = "IS_VIEW_FROM_COMMENT"

        const val REQUEST_DOWNLOAD = 1995
        /**
         * When images is null, an empty string is serialized in place of a list; taskItemString is
         * passed on unchanged and read back as JSON by getDataFromIntent.
         */
        fun start(context: Context, images: ArrayList<FileModel>?, position: Int, taskItemString: String = "", isViewFromComment: Boolean = false) {
            val intent = Intent(context, ViewImageFullActivity::class.java)

            intent.putExtra(IMAGES, GovCommon.convertObjectToJsonString(images ?: ""))
            intent.putExtra(POSITION, position)
            intent.putExtra(TASK_ITEM, taskItemString)
            intent.putExtra(IS_VIEW_FROM_COMMENT, isViewFromComment)

            context.startActivity(intent)
        }
    }

    /**
     * Stays null until getDataFromIntent decodes the extra. downloadFile and getTokenFile index it
     * with !!, so a null list throws there and their catch blocks handle it.
     */
    internal var images: ArrayList<FileModel>? = null

    /**
     * Chỉ số ảnh được chọn
     */
    internal var position: Int = 0

    /**
     * Only forwarded to DialogFileAction.newInstance to shape the action menu.
     */
    private var isFileViewFromComment: Boolean = false

    /**
     * Null when the TASK_ITEM extra is empty. Its executorID and assignerID feed the share check,
     * and sharing passes a clone of it, or a blank TaskDetailEntity.
     */
    private var taskItem: TaskDetailEntity? = null

    /**
     * Thư mục đường dẫn tới file
     */
    private var dirPath: String? = null

    /**
     * Thông tin người dùng đang đăng nhập
     */
    val userLogin: User = GovCommon.getCacheUser()

    /**
     * Dialog chọn thao tác với file
     */
    lateinit var fileActionDialog: DialogFileAction
    private var token : String = ""
    /**
     * Builds a local path from dirPath, fileId and file type, with nulls becoming empty. For
     * example, dirPath "/root", fileId "abc" and type ".pdf" give "/root/abc.pdf". An existing
     * file opens in a viewer app, and a toast is shown if none can handle it; otherwise TaskModel
     * downloads the current file, with this activity passed as both context and view.
     */
    private fun downloadFile() {
        try {
            val pathSaveImage = "$dirPath/" + (images!![position].fileId ?: "") + (images!![position].saveFileObject?.fileType ?: "")

            val file = File(pathSaveImage)
            if (GovCommon.isFileExist(file)) {
                val intentViewFile = GovCommon.getIntentViewFile(this, file)
                try {
                    startActivity(intentViewFile)
                } catch (e: Exception) {
                    showToastError(getString(R.string.no_app_view))
                }
            } else {
                TaskModel(ServiceRetrofit.newInstance()).downloadFile(this, this, images!![position])
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Any exception leaves the fields at their defaults, and a missing POSITION extra gives index
     * 0.
     */
    private fun getDataFromIntent() {
        try {
            val strData = intent?.getStringExtra(IMAGES) ?: ""
            // The anonymous TypeToken subclass keeps the generic ArrayList<FileModel> type, which
            // Gson needs to deserialize the list elements.
            val type = object : TypeToken<ArrayList<FileModel>>() {}.type

            images = GovCommon.convertJsonToList(strData, type)

            position = intent?.getIntExtra(POSITION, 0) ?: 0

            val strTaskItem = intent?.getStringExtra(TASK_ITEM)

            if (!strTaskItem.isNullOrEmpty())
                taskItem = GovCommon.convertJsonToObject(strTaskItem, TaskDetailEntity::class.java)

            isFileViewFromComment = intent.getBooleanExtra(IS_VIEW_FROM_COMMENT, false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Asks the presenter for a token for the current file's fileId; the result comes back through
     * onSuccessTokenFile.
     */
    private fun getTokenFile() {
        try {
            mPresenter.tokenFile(images!![position].fileId)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_view_image_full
    }

    /**
     * Fragments and titles are added in the same order as images, so a pager index, a title index
     * and an images index all point to the same file.
     */
    private fun initViews() {
        val titles = ArrayList<String>()
        val list = ArrayList<Fragment>()
        images?.forEach {
            titles.add(it.fileName ?: "")
            list.add(ImageFullFragment().setImage(it))
        }
        vpViewImageDetails.adapter = BaseFragmentPagerAdapter(supportFragmentManager, list, titles)
        vpViewImageDetails.currentItem = position
        // Keeps up to five pages on each side of the current one alive instead of recreating them
        // while swiping.
        vpViewImageDetails.offscreenPageLimit = 5
        vpViewImageDetails.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                tvFileName.text = titles[vpViewImageDetails.currentItem]

                ivPreview.visibility =
                        if (images?.get(position)?.fileMimeType == FileMimeTypeEnum.DOC || images?.get(position)?.fileMimeType == FileMimeTypeEnum.EXCEL || images?.get(position)?.fileMimeType == FileMimeTypeEnum.POWERPOINT || images?.get(position)?.fileMimeType == FileMimeTypeEnum.PDF) View.VISIBLE else View.GONE

                // The callback parameter shadows the field, so the outer position must be written
                // explicitly for downloads, sharing and deletes to target the shown page.
                this@ViewImageFullActivity.position = position
            }
        })
    }

    /**
     * Mô tả: Khởi tạo view
     *
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // getDataFromIntent must run first, because the title and initViews both read images and
        // position.
        try {
            window.statusBarColor = Color.parseColor("#1f1f1f")
            getDataFromIntent()
            tvFileName.text = images?.get(position)?.fileName ?: ""
            initViews()

            dirPath = GovCommon.getRootDirPath(this)

            ivBack.setOnClickListener {
                GovCommon.disableView(it)
                finish()
            }

            // Sets the initial state directly, since the page listener is added after currentItem
            // is set and does not fire for the starting page. Preview appears only for DOC, EXCEL,
            // POWERPOINT and PDF files.
            ivPreview.visibility =
                    if (images?.get(position)?.fileMimeType == FileMimeTypeEnum.DOC || images?.get(position)?.fileMimeType == FileMimeTypeEnum.EXCEL || images?.get(position)?.fileMimeType == FileMimeTypeEnum.POWERPOINT || images?.get(position)?.fileMimeType == FileMimeTypeEnum.PDF) View.VISIBLE else View.GONE
            ivPreview.setOnClickListener {
                downloadFile()
            }

            ivMore.setOnClickListener {
                GovCommon.disableView(it)

                // Share is offered when the current user uploaded the file, is the task's executor
                // or assigner, or has a non-empty authorizedPerson.
                val isVisibleShare: Boolean = (images?.get(position)?.userID == GovCommon.getCacheUser().userID || userLogin.userID == taskItem?.executorID || userLogin.userID == taskItem?.assignerID || !userLogin.authorizedPerson.isNullOrEmpty())

                fileActionDialog = DialogFileAction.newInstance(isVisibleShare, isFileViewFromComment).setConsumer {
                    when (it) {
                        FileActionEnum.DOWNLOAD -> downloadFile()
                        // Pushes FileAttachFragment into flViewFullImageAdd with a copy of the
                        // task and a one-item list holding the current file.
                        FileActionEnum.SHARE -> mNavigator.addFragment(R.id.flViewFullImageAdd, FileAttachFragment.newInstance(GovCommon.cloneObject(taskItem
                                ?: TaskDetailEntity(), TaskDetailEntity::class.java), arrayListOf(images?.get(position)), true), true, 1)
                        FileActionEnum.DELETE -> {
                            // On success, EventRemoveFile is posted so subscribers can drop the
                            // file before this screen closes; on failure only an error toast is
                            // shown.
                            TaskModel(ServiceRetrofit.newInstance()).deleteFile(this, images?.get(position)) {
                                if (it) {
                                    EventBus.getDefault().post(EventRemoveFile(images?.get(position)))
                                    finish()
                                } else {
                                    showToastError(getString(R.string.ApplicationError))
                                }
                            }
                        }
                    }
                }

                // Passes true when the file has no fileId.
                fileActionDialog.setImageLink(images?.get(position)?.fileId == null)
                fileActionDialog.show(supportFragmentManager)
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * A null token is ignored. Otherwise it is stored and downloadFile runs for the current
     * position.
     */
    override fun onSuccessTokenFile(token: String?) {
        if(token!=null)
        try {
            this.token = token
            downloadFile()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * The presenter receives this view and the base activity's compositeDisposable.
     */
    override fun getPresenter(): ViewImageFullActivityPresenter {
        return ViewImageFullActivityPresenter(this, compositeDisposable)
    }
}
