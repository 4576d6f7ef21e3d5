/*
 * Shows one calendar entry's title and attachment icon, and lets the user open, edit or delete it.
 * initView reads the entry and a permission flag from the arguments that newBundle builds, then
 * wires the buttons and draws the entry. The more button opens an action dialog whose choice leads
 * to downloadFile, an edit dialog, or a delete confirmation. A confirmed delete goes through the
 * presenter, which answers in successDeleteCalendar; that method posts a reload event and closes
 * the screen.
 */
package vn.cyretro.task.gso.ui.main.calendar

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import java.io.File
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.dialog.DialogMessage
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.calendar.CalendarEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.SaveFileObject
import vn.cyretro.task.gso.entity.task.TaskModel
import vn.cyretro.task.gso.events.EventReloadCalendar
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.main.calendar.dialog.ActionEnum
import vn.cyretro.task.gso.ui.main.calendar.dialog.DialogCalendarAction
import vn.cyretro.task.gso.utils.GovCommon

class CalendarDetailFragment : BaseFragment<ICalendarContract.ICalendarPresenter>(), ICalendarContract.ICalendarView {
    private var backListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            mActivity.finish()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
    /**
     * Root folder for attachments, set in initView. downloadFile builds each local file path from
     * it.
     */
    private var dirPath: String? = null
    /**
     * Read from the ADD_PERMISSION argument, false when absent. It is passed to the action dialog.
     */
    private var isHasAddPermission = false

    private val moreListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            DialogCalendarAction.newInstance(isHasAddPermission).setConsumer { action ->
                when (action) {
                    ActionEnum.DOWNLOAD -> downloadFile()
                    ActionEnum.EDIT -> {
                        // After an edit, the returned entity replaces the held one and the title
                        // and icon are redrawn. A reload event is posted so other screens
                        // listening for it can refresh.
                        AddCalendarFragment(calendarEntity, { entity -> calendarEntity = entity
                            displayFileType()
                            EventBus.getDefault().post(EventReloadCalendar())
                        }).show(mActivity.supportFragmentManager)
                    }
                    ActionEnum.DELETE -> {
                        val dialogMessage = DialogMessage.newInstance(null, getString(R.string.calendar_delete_confirm))
                        dialogMessage.onClickAccept = object : DialogMessage.OnClickAccept {
                            override fun onClickAccept() {
                                // The loading dialog stays up until successDeleteCalendar hides
                                // it.
                                showDialogLoading()
                                mPresenter.deleteCalendar(calendarEntity.scheduleID)
                            }

                        }
                        dialogMessage.show(mActivity.supportFragmentManager)
                    }
                    else -> {

                    }
                }
            }.show(mActivity.supportFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun displayFileType() {
        try {
            requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text = calendarEntity.title
            when {
                // The lowercased attachment name picks the icon, for example "Report.DOCX" becomes
                // "report.docx" and gets the doc icon. The ".doc" check already covers ".docx"
                // names, and ".xls" covers ".xlsx". Any other name, including a null one, gets the
                // pdf icon.
                calendarEntity.attachmentName?.lowercase()?.contains(".doc") == true || calendarEntity.attachmentName?.lowercase()?.contains(".docx") == true -> requireView().findViewById<AppCompatImageView>(R.id.ivFile).setImageResource(R.drawable.ic_attachment_doc)
                calendarEntity.attachmentName?.lowercase()?.contains(".xls") == true || calendarEntity.attachmentName?.lowercase()?.contains(".xlsx") == true -> requireView().findViewById<AppCompatImageView>(R.id.ivFile).setImageResource(R.drawable.ic_attachment_exel)
                else -> requireView().findViewById<AppCompatImageView>(R.id.ivFile).setImageResource(R.drawable.ic_attachment_pdf)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Tải file về
     */
    private fun downloadFile() {
        try {
            val fileModel = FileModel()
            fileModel.fileId = calendarEntity.attachmentID
            // The extension is taken from the last dot onward, so "minutes.pdf" gives ".pdf". A
            // name with no dot makes substring throw, and the outer catch hands the exception to
            // handleException.
            fileModel.fileExtension = (calendarEntity.attachmentName ?: "").substring((calendarEntity.attachmentName ?: "").lastIndexOf("."))
            val fileObject = SaveFileObject()
            fileObject.fileID = fileModel.fileId
            fileObject.fileType = fileModel.fileExtension
            fileModel.saveFileObject = fileObject
            // The local file is named as the attachment ID plus its extension inside dirPath. For
            // example, ID 42 with ".pdf" becomes "<dirPath>/42.pdf".
            val file = File("$dirPath/${fileModel.fileId ?: ""}${fileModel.saveFileObject?.fileType ?: ""}")
            // A copy already on disk is opened directly instead of being downloaded again.
            if (GovCommon.isFileExist(file)) {
                val intent = GovCommon.getIntentViewFile(mActivity, file)
                // The inner catch covers the case where no installed app can open the file, so the
                // user sees a toast instead.
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    showToastError(getString(R.string.no_app_view))
                }
            } else
                TaskModel(ServiceRetrofit.newInstance()).downloadFile(mActivity, this, fileModel)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Assigned in initView from the arguments and replaced after an edit. Reading it before it is
     * assigned throws.
     */
    private lateinit var calendarEntity: CalendarEntity

    override fun getPresenter(): ICalendarContract.ICalendarPresenter = CalendarPresenter(this, compositeDisposable)

    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(backListener)
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setOnClickListener {
                GovCommon.disableView(it)
                downloadFile()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivMore).setOnClickListener(moreListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_calendar_detail

    override fun initView(view: View) {
        try {
            (mActivity as AloneFragmentActivity).setStatusBarColor(ContextCompat.getColor(mActivity, R.color.black))
            dirPath = GovCommon.getRootDirPath(mActivity)
            initListener()
            // initListener runs before this assignment, but the listeners only read calendarEntity
            // when a button is clicked. If the ENTITY argument is missing, the cast throws and the
            // catch below reports it.
            calendarEntity = arguments?.getSerializable(ENTITY) as CalendarEntity
            isHasAddPermission = arguments?.getBoolean(ADD_PERMISSION, false) ?: false
            displayFileType()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    companion object {
        const val ENTITY = "ENTITY"
        const val ADD_PERMISSION = "ADD_PERMISSION"
        /**
         * The keys used here must match the ones initView reads. The entity is stored as a
         * Serializable and read back with getSerializable.
         */
        fun newBundle(entity: CalendarEntity, hasAddPermission: Boolean): Bundle {
            return bundleOf(Pair(ENTITY, entity), Pair(ADD_PERMISSION, hasAddPermission))
        }
    }

    override fun getBossSuccess(listBoss: ArrayList<BossEntity>?) {

    }

    /**
     * On success, the reload event is posted before the screen finishes. When success is false,
     * only the loading dialog is hidden and the screen stays open.
     */
    override fun successDeleteCalendar(success: Boolean) {
        try {
            hideDialogLoading()
            if (success) {
                EventBus.getDefault().post(EventReloadCalendar())
                mActivity.finish()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onFailed() {

    }
}
