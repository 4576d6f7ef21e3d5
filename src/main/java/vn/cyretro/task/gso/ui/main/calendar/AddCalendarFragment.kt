/*
 * Shows a bottom-sheet form that either creates a calendar entry or edits the one passed in, with
 * a title, a from/to date range and one uploaded attachment. A null constructor entity selects add
 * mode, which starts from the two dates of DateTimeHelper.getThisWeek(); a non-null one selects
 * edit mode, which pre-fills the form from that entity. Date dialogs write into the shared from
 * and to fields, while the picker result is uploaded and then stored in the file field. Save turns
 * these fields into an entity for CalendarPresenter.addEditCalendar, and successAddEditCalendar
 * hands the outcome to consumer and closes the sheet.
 */
package vn.cyretro.task.gso.ui.main.calendar

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.chinalwb.are.android.inner.Html
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_add_calendar.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.BaseBottomSheetDialogFragment
import vn.cyretro.task.gso.customview.calendar.ESelectDateType
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.calendar.CalendarEntity
import vn.cyretro.task.gso.entity.files.EFileType
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.TaskModel
import vn.cyretro.task.gso.enums.FileMimeTypeEnum
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.utils.DateTimeHelper
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.FileUtility
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

/**
 * calendarEntity decides the mode in every branch below, and in edit mode it is changed in place
 * before it is sent. consumer receives the saved entity once the presenter reports success.
 */
class AddCalendarFragment(private var calendarEntity: CalendarEntity?,val consumer: (CalendarEntity) -> Unit) : BaseBottomSheetDialogFragment(),
    ICalendarContract.ICalendarView {
    /**
     * Created in initView with the base class's compositeDisposable, so no listener may call it
     * before initView has run.
     */
    lateinit var mPresenter: CalendarPresenter

    /**
     * Set only in onActivityResult after an upload succeeds, so a non-null value means the
     * attachment is already on the server; add mode cannot save while it is null.
     */
    private var file: FileModel? = null

    /**
     * from and to start at the current time and are replaced by the week defaults, the edited
     * entity's dates or a dialog's choice, and are read when saving.
     */
    private var from:Calendar = Calendar.getInstance()
    private var to:Calendar = Calendar.getInstance()
    /**
     * Guards onResume so the screen is logged once per fragment instance rather than on every
     * resume.
     */
    private var isLogFirebaseScreen = false // log firebase tại màn current screen

    override fun initView(rootView: View) {
        // Built before any branch so that the save listener and presenter callbacks always find
        // mPresenter set.
        mPresenter = CalendarPresenter(this,compositeDisposable)
        if (calendarEntity != null) {
            requireView().lnChooseFile.visibility = View.GONE
            requireView().lnFileInfo.visibility = View.VISIBLE
            // In edit mode the choose-file panel is hidden and the current attachment is shown
            // from the entity; checkEnableSave is not run here and first runs when the title text
            // changes.
            mapDataEdit()
        } else {
            requireView().lnChooseFile.visibility = View.VISIBLE
            requireView().lnFileInfo.visibility = View.GONE
            // Add mode needs both a title and an uploaded file, so checkEnableSave right after the
            // defaults leaves Save disabled at 0.5 alpha.
            createDataAddDefault()
            checkEnableSave()

            // Hiển thị bàn phím khi mở chức năng thêm mới lịch
            Handler(Looper.getMainLooper()).postDelayed({
                KeyboardUtils.showKeyboardWithEditText(requireView().edtName)
            }, 300)
        }

        initListener()
    }

    /**
     * Enables Save and sets full alpha, or disables it and sets 0.5 alpha. In edit mode only a
     * non-empty title counts, for example "Meeting" enables it even with no new file. In add mode
     * the title must be non-empty and file must be non-null, so typing "Meeting" before an upload
     * succeeds still leaves it disabled.
     */
    private fun checkEnableSave() {
        try {
            if (calendarEntity != null) {
                if(StringUtility.isNullOrEmpty(requireView().edtName.text.toString())){
                    requireView().tvSave.isEnabled = false
                    requireView().tvSave.alpha = 0.5f
                } else {
                    requireView().tvSave.isEnabled = true
                    requireView().tvSave.alpha = 1f
                }

            } else {
                if (!StringUtility.isNullOrEmpty(requireView().edtName.text.toString())
                    && file != null
                ) {
                    requireView().tvSave.isEnabled = true
                    requireView().tvSave.alpha = 1f
                } else {
                    requireView().tvSave.isEnabled = false
                    requireView().tvSave.alpha = 0.5f
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }

    }

    private fun initListener() {
        try {
            // The title watcher runs checkEnableSave after each edit, so the Save state follows
            // the text as the user types.
            requireView().edtName.addTextChangedListener(textChangeListener)
            requireView().ivClose.setOnClickListener(closeListener)
            requireView().rlFromDate.setOnClickListener(fromDateListener)
            requireView().rlToDate.setOnClickListener(toDateListener)
            // Both the first choose button and the choose-again button start the same permission
            // and picker flow, so a second pick replaces file once its upload succeeds.
            requireView().tvChooseFile.setOnClickListener(chooseFileListener)
            requireView().tvChooseFileAgain.setOnClickListener(chooseFileListener)
            requireView().tvSave.setOnClickListener(saveListener)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private val saveListener = View.OnClickListener { view ->
        try {
            GovCommon.disableView(view)
            // Equal instants pass this check and only a strictly later from is refused. For
            // example, from 10/05 and to 09/05 shows the error toast and sends nothing.
            if(from.after(to)){
                showToastError(getString(R.string.error_from_date_more_than_to_date))
            }else{
                // The mode fixed at construction decides whether a new entity is built or the
                // given one is changed.
                if (calendarEntity != null) {
                    processEditCalendar()
                } else {
                    processAddCalendar()
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private val textChangeListener : TextWatcher = object : TextWatcher{
        override fun beforeTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(p0: Editable?) {
            try {
                checkEnableSave()
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }

    }

    /**
     * Opens FormDateDialog on the current from value and marks it as choosing the start with
     * isChooseFrom = true. The chosen endDate then replaces from and the tvFrom label.
     */
    private val fromDateListener = View.OnClickListener { view ->
        try {
            GovCommon.disableView(view)
            val entity = RangeDateTimeEntity(
                endDate = from,
                isChooseFrom = true)
            FormDateDialog()
                .setCurrentTimeSelected(entity)
                .setSelectDateType(ESelectDateType.CALENDAR_DATE)
                .setConsumer { entity, typeDate ->
                    from = entity?.endDate ?: Calendar.getInstance()
                    requireView().findViewById<AppCompatTextView>(R.id.tvFrom).text =
                        Html.fromHtml(
                            String.format(
                                getString(R.string.calendar_time_from),
                                DateTimeUtil.convertDateToString(
                                    from.time,
                                    "dd/MM/yyyy"
                                )
                            )
                        )
                }.show(fragmentManager!!)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Same flow as fromDateListener, but for the end date: isChooseFrom is left at its default,
     * and the result replaces to and the tvTo label.
     */
    private val toDateListener = View.OnClickListener { view ->
        try {
            GovCommon.disableView(view)
            val entity = RangeDateTimeEntity(
                endDate = to
            )
            FormDateDialog()
                .setCurrentTimeSelected(entity)
                .setSelectDateType(ESelectDateType.CALENDAR_DATE)
                .setConsumer { entity, typeDate ->
                    to = entity?.endDate ?: Calendar.getInstance()
                    requireView().findViewById<AppCompatTextView>(R.id.tvTo).text =
                        Html.fromHtml(
                            String.format(
                                getString(R.string.calendar_time_to),
                                DateTimeUtil.convertDateToString(
                                    to.time,
                                    "dd/MM/yyyy"
                                )
                            )
                        )
                }.show(fragmentManager!!)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private val chooseFileListener = View.OnClickListener { view ->
        try {
            // On API 33 and above the media-read permissions are requested; below that, external
            // storage read and write are requested. Each branch otherwise runs the same picker
            // code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //min sdk từ android 13 trở lên
                mActivity.requestPermissions(
                    {
                        // requestEachCombined emits one combined result, and granted is true only
                        // when every listed permission was granted, so refusing either one means
                        // no picker opens.
                        RxPermissions(this).requestEachCombined(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ).observeOn(AndroidSchedulers.mainThread())
                            .subscribe { permission ->
                                if (permission.granted) {
                                    val intent = createIntentChooseFile()
                                    try {
                                        // Request code 100 must match the check in
                                        // onActivityResult, or the picked document is ignored.
                                        startActivityForResult(
                                            Intent.createChooser(intent,"Choose File"), 100
                                        )
                                    }catch (e:Exception){
                                        e.printStackTrace()
                                    }
                                }
                            }
                    },
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            } else {
                mActivity.requestPermissions(
                    {
                        RxPermissions(this).requestEachCombined(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).observeOn(AndroidSchedulers.mainThread())
                            .subscribe { permission ->
                                if (permission.granted) {
                                    val intent = createIntentChooseFile()
                                    try {
                                        startActivityForResult(
                                            Intent.createChooser(intent, "Choose File"),
                                            100
                                        )
                                    }catch (e:Exception){
                                        e.printStackTrace()
                                    }
                                }
                            }
                    },
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private val closeListener = View.OnClickListener { view ->
        GovCommon.disableView(view)
        // Closes the sheet without calling consumer, so nothing is saved and an upload that has
        // already finished is left unused.
        dismissAllowingStateLoss()
    }

    /**
     * Copies the edited entity into the form: the title, both dates parsed from its date strings
     * into from and to, the labels and the attachment name and icon.
     */
    private fun mapDataEdit() {
        try {
            calendarEntity?.let {
                requireView().edtName.setText(it.title)
                from.timeInMillis = DateTimeUtil.getDateFromString(it.fromDate).millis
                to.timeInMillis = DateTimeUtil.getDateFromString(it.toDate).millis
                requireView().tvFrom.text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.calendar_time_from),
                            DateTimeUtil.convertDateToString(
                                from.time,
                                "dd/MM/yyyy"
                            )
                        )
                    )
                requireView().tvTo.text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.calendar_time_to),
                            DateTimeUtil.convertDateToString(
                                to.time,
                                "dd/MM/yyyy"
                            )
                        )
                    )
                requireView().tvFileName.text = it.attachmentName
                // The icon is chosen by substring on the lowercased attachment name, and the first
                // matching branch wins. "Report.DOCX" becomes "report.docx", which contains
                // ".doc", so it gets the doc icon; any name that contains no ".doc" or ".xls", a
                // null name included, gets the pdf icon.
                when {
                    (it.attachmentName ?: "").lowercase(Locale.getDefault()).contains(".doc")
                            || (it.attachmentName ?: "").lowercase(Locale.getDefault())
                        .contains(".docx") -> {
                        requireView().ivFile
                            .setImageResource(R.drawable.ic_attachment_doc)
                    }
                    (it.attachmentName ?: "").lowercase(Locale.getDefault()).contains(".xls")
                            || (it.attachmentName ?: "").lowercase(Locale.getDefault())
                        .contains(".xlsx") -> {
                        requireView().ivFile
                            .setImageResource(R.drawable.ic_attachment_exel)
                    }
                    else -> {
                        requireView().ivFile
                            .setImageResource(R.drawable.ic_attachment_pdf)
                    }
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Fills add mode's default range, putting the first entry of getThisWeek() in from and the
     * second in to, and shows both as dd/MM/yyyy.
     */
    private fun createDataAddDefault() {
        try {
            val weekDates = DateTimeHelper.getThisWeek()
            from.time = weekDates[0]
            to.time = weekDates[1]
            requireView().findViewById<AppCompatTextView>(R.id.tvFrom).text =
                Html.fromHtml(
                    String.format(
                        getString(R.string.calendar_time_from),
                        DateTimeUtil.convertDateToString(from.time, "dd/MM/yyyy")
                    )
                )
            requireView().findViewById<AppCompatTextView>(R.id.tvTo).text =
                Html.fromHtml(
                    String.format(
                        getString(R.string.calendar_time_to),
                        DateTimeUtil.convertDateToString(to.time, "dd/MM/yyyy")
                    )
                )
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Builds a new entity from the title, both dates in the same ISO-style pattern that edit uses,
     * and the uploaded file's id and name. The presenter's reply arrives in
     * successAddEditCalendar.
     */
    private fun processAddCalendar() {
        try {
            val calendarModel = CalendarEntity()
            calendarModel.title = requireView().edtName.text.toString()
            calendarModel.fromDate = DateTimeUtil.convertDateToString(
                from.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            calendarModel.toDate = DateTimeUtil.convertDateToString(to.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            file?.let {
                calendarModel.attachmentID = it.fileId
                calendarModel.attachmentName = it.fileName
            }
            showDialogLoading()
            mPresenter.addEditCalendar(calendarModel)
        }catch (ex: Exception) {
            GovCommon.handleException(ex)
        }

    }
    /**
     * Writes the form values straight into the given entity, so the caller's object is changed
     * even if the request later fails. The attachment fields are overwritten only when a new file
     * was uploaded in this session.
     */
    private fun processEditCalendar() {
        try {
            calendarEntity?.title = requireView().edtName.text.toString()
            calendarEntity?.fromDate = DateTimeUtil.convertDateToString(
                from.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            calendarEntity?.toDate = DateTimeUtil.convertDateToString(to.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            file?.let {
                calendarEntity?.attachmentID = it.fileId
                calendarEntity?.attachmentName = it.fileName
            }
            // đánh dấu bản ghi được sửa
            calendarEntity?.state = ModelSateEnum.Update.code
            // The loading dialog and the request both run only when the entity is non-null, which
            // this method's single caller makes sure of.
            calendarEntity?.let {
                showDialogLoading()
                mPresenter.addEditCalendar(it)
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * tạo intent để chọn file
     */
    private fun createIntentChooseFile(): Intent {
        val mimetypes = arrayOf(
            "application/msword", // .doc
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
            "application/vnd.ms-excel", // .xls
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
            "application/pdf" // .pdf
        )

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)
        // CATEGORY_OPENABLE asks only for documents that can be opened as a stream, which the
        // content resolver calls in onActivityResult need.
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }

    /**
     * hàm hiển thị thông tin file đã đính kèm
     */
    private fun displayFileInfo() {
        try {

            // Switches from the choose panel to the file panel and picks the icon from
            // fileMimeType, so a type other than DOC, EXCEL or PDF shows the unknown icon.
            file?.let {
                requireView().lnChooseFile.visibility = View.GONE
                requireView().lnFileInfo.visibility = View.VISIBLE
                requireView().tvFileName.text = it.fileName
                requireView().ivFile.setImageResource(when (it.fileMimeType) {
                    FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                    FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                    FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                    else -> R.drawable.ic_attachment_unknow
                })
                checkEnableSave()
            }

        } catch (ex: Exception) {
            GovCommon.handleException(ex)
            // checkEnableSave also runs when showing the file fails, so the Save state still
            // reflects the newly set file.
            checkEnableSave()
        }
    }

    override fun successAddEditCalendar(calendar: CalendarEntity?) {
        try {
            hideDialogLoading()
            calendar?.let {
                // In edit mode the locally updated entity is handed back and the server's returned
                // object is only tested for null. In add mode the server's object is handed back
                // as is.
                if(calendarEntity != null){
                    consumer.invoke(calendarEntity!!)
                }else{
                    consumer.invoke(calendar)
                }
                // The sheet closes only on a non-null result; with null the loading dialog hides
                // but the form stays open.
                dismissAllowingStateLoss()
            }
        }catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
    }

    override fun getBossSuccess(listBoss: ArrayList<BossEntity>?) {
        //nothing
    }

    override fun onFailed() {

    }

    override fun showToastError(error: String?) {
        // A null message is shown as an empty string.
        GovCommon.showToastError(mActivity, error?:"", 0)
    }

    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }

    override fun getLayoutId(): Int = R.layout.fragment_add_calendar
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with data is handled; a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            data?.let {
                var model = FileModel()
                var file: File? = null
                if (requestCode == 100) {  // chọn file trong thư mục
                    val contentURI = data.data
                    contentURI?.let { _ ->
                        try {
                            // If getFile throws, the error is handled and file stays null. The
                            // size check is then skipped and the flow goes on using the uri alone.
                            file = FileUtility.getFile(
                                context!!, contentURI
                            )
                        } catch (ex: Exception) {
                            GovCommon.handleException(ex)
                        }
                        //check file đọc lên có valid size hay k
                        file?.let {
                            model.file = it
                            if (!GovCommon.isValidateFile(it)) {
                                showToastError(mActivity.resources.getString(R.string.invalid_file_size))
                                // let is inline, so this return leaves onActivityResult itself: an
                                // oversized file is never named, uploaded or kept.
                                return
                            }
                        }
                        model.fileName =
                            FileUtility.getFileName(contentURI, context!!)
                        // Image names get IMAGE type and a decoded bitmap; use closes the stream
                        // after decoding. Any other name gets FILE type.
                        if (FileUtility.isImageType(model.fileName ?: "")) {
                            //chọn file ảnh
                            model.fileType = EFileType.IMAGE.code
                            val inputStream =
                                context!!.contentResolver.openInputStream(contentURI)
                            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                            bitmap?.let { it1 ->
                                model.bitmapImage = it1
                            }
                        } else {
                            model.fileType = EFileType.FILE.code
                        }
                    }
                }
                // Any request code other than 100 leaves fileName null, so the method stops here;
                // an empty name from the resolver stops it too.
                if (model.fileName.isNullOrEmpty() ) return
                // This second check looks at the file name, apart from the earlier size check on
                // the File object.
                if (!GovCommon.isValidateFile(model.fileName!!)) {
                    // hiển thị dialog thông báo nếu file không hợp lệ
                    showToastError(mActivity.resources.getString(R.string.invalid_file))
                    return
                }

                // The single model is uploaded in a list. Only on success does it become the
                // fragment's file, which shows its panel and re-runs checkEnableSave; on failure
                // the previous file stays.
                TaskModel(ServiceRetrofit.newInstance()).uploadFile(
                    this, arrayListOf(model)
                ) { isSuccess ->
                    hideDialogLoading()
                    if (isSuccess) {
                        this@AddCalendarFragment.file = model
                        displayFileInfo()
                    } else {
                        // hiển thị thông báo lỗi nếu không upload được file
                        showToastError(mActivity.resources.getString(R.string.ApplicationError))
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before logging, so later resumes of the same instance skip both the log
        // line and the screen-tracking call.
        if (!isLogFirebaseScreen) {
            isLogFirebaseScreen = true
            Log.e("CurrentScreen", AddCalendarFragment::class.java.simpleName)
            GovCommon.setFirebaseCurrentScreen(mActivity, AddCalendarFragment::class.java)
        }
    }

}
