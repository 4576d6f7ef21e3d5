/*
 * Builds the form for adding or editing a calendar entry for one person described by a BossEntity.
 * newBundle stores that person, the add/edit flag, the admin flag and an optional existing entry
 * as bundle arguments, with objects as JSON. initView reads them back in getObjectBossIntent, asks
 * the presenter for the full member list and wires the listeners. The date and time dialogs write
 * into from, mDateCalendar and currentSelected, and validateButtonSave checks those fields after
 * each change. On save, onAddOrEditCalendar builds an AddEditCalendarParam and hands it, with
 * mListBossSelected, to the presenter; addOrEditCalendarSuccess then posts EventAddEditSuccess and
 * finishes the host activity.
 */
package vn.cyretro.task.gso.ui.main.calendar.addcalendar

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_add_new_calendar.*

import org.greenrobot.eventbus.EventBus

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.calendar.ESelectDateType
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.calendar.FormTimeDialog
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.entity.calendar.AddEditCalendarParam
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.events.EventAddEditSuccess
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.ui.main.calendar.addcalendar.dialog.DialogChooseEmployee
import vn.cyretro.task.gso.ui.main.calendar.binder.child.ContentCalendarObject
import vn.cyretro.task.gso.utils.DateTimeHelper
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.GovCommon.disableView
import vn.cyretro.task.gso.utils.GovCommon.getUserAvatarColor
import vn.cyretro.task.gso.utils.GovCommon.handleException

/**
 * View side of IAddNewCalendar; the presenter reports back through addOrEditCalendarSuccess,
 * getBossSuccess and onFailed.
 */
class AddNewCalendarFragment : BaseFragment<IAddNewCalendar.IAddNewCalendarPresenter>(),
    IAddNewCalendar.IAddNewCalendarView {

    companion object {
        const val INTENT_OBJECT_BOSS = "INTENT_OBJECT_BOSS"
        const val INTENT_EDIT_CALENDAR = "INTENT_EDIT_CALENDAR"
        const val INTENT_FROM_SCREEN = "INTENT_FROM_SCREEN"
        const val INTENT_ADMIN_PERMISSION = "INTENT_ADMIN_PERMISSION"

        /**
         * The entity and editCalendar go in as JSON strings; a null editCalendar stores null, and
         * getObjectBossIntent reads that key only when isAddNew is false.
         */
        fun newBundle(
            entity: BossEntity, isAddNew: Boolean,
            mIsHashAdminPermission: Boolean,
            editCalendar: ContentCalendarObject? = null
        ): Bundle {
            val bundle = Bundle()
            bundle.putString(INTENT_OBJECT_BOSS, GovCommon.convertObjectToJson(entity))
            bundle.putBoolean(INTENT_FROM_SCREEN, isAddNew)
            bundle.putBoolean(INTENT_ADMIN_PERMISSION, mIsHashAdminPermission)
            bundle.putString(
                INTENT_EDIT_CALENDAR,
                if (editCalendar == null) null else GovCommon.convertObjectToJson(editCalendar)
            )
            return bundle
        }
    }

    // the object calendar
    private var mEditCalendarEntity: ContentCalendarObject? = null
    private var mBossEntity: BossEntity? = null
    private var mIsHashAdminPermission = false
    /**
     * Stays null until the date dialog returns a date or edit mode parses startDate; while it is
     * null, validateButtonSave keeps the save button disabled.
     */
    private var mDateCalendar: Calendar? = null
    private var mTaskItem: TaskDetailEntity = TaskDetailEntity().createDefaultTask()
    private var mListBoss: ArrayList<BossEntity>? = ArrayList()
    /**
     * Starts at DateTimeHelper.getFirstDayOfWeek of today, so the label shows a date before any is
     * picked, but mDateCalendar stays null until the user chooses one.
     */
    private var from: Calendar = DateTimeHelper.getFirstDayOfWeek(Calendar.getInstance())
    /**
     * Holds the hour and minute picked in the time dialog and is created in initView before any
     * dialog can open.
     */
    private var currentSelected: RangeDateTimeEntity? = null

    /**
     * Starts with the person from the arguments at index 0 and is sent with every save.
     */
    internal var mListBossSelected = ArrayList<BossEntity?>()
    private var mIsAddNew = true

    /**
     * Khởi tạo giá trị khi khởi tạo view
     * @param view
     */
    override fun initView(view: View) {
        try {
            // Shows the default date first; edit mode in getObjectBossIntent overwrites it with
            // the stored start date.
            tvTimeSelected.text =
                DateTimeUtil.convertDateToString(from.time, "dd/MM/yyyy")
            // Resizes the window for the soft keyboard so the lower fields stay reachable while
            // typing.
            mActivity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            if (currentSelected == null) {
                currentSelected = RangeDateTimeEntity()
            }
            // Keeps an existing endDate and otherwise uses the current time.
            currentSelected?.endDate = currentSelected?.endDate ?: Calendar.getInstance()
            // Arguments must be read before initEvents, because the listener setup branches on
            // mIsHashAdminPermission and the save action on mIsAddNew.
            getObjectBossIntent()
            getListBoss()
            initEvents()
            validateButtonSave()
        } catch (e: Exception) {
            handleException(e)
        }
    }


    /**
     * Lấy dữ liệu đối tượng từ màn hình gốc truyền sang: dữ liệu thành viên, ...
     */
    private fun getObjectBossIntent() {
        try {
            arguments?.let { intent ->
                mBossEntity = intent.getString(INTENT_OBJECT_BOSS)?.let {
                    GovCommon.convertJsonToObject(it, BossEntity::class.java)
                }
                // The avatar id uses misaid when present and otherwise falls back to userID.
                val avatarId = if (mBossEntity?.misaid != null)
                    mBossEntity?.misaid
                else mBossEntity?.userID
                ivAvatarIntent.setTextAvatar(avatarId, getUserAvatarColor(Member(avatar = avatarId), mActivity))
                    .setAvatarFromId(avatarId)
                tvPosition.text = "${mBossEntity?.jobTitleName} - ${mBossEntity?.organizationUnitName}"
                tvName.text = mBossEntity?.fullName
                mIsAddNew = intent.getBoolean(INTENT_FROM_SCREEN)
                mIsHashAdminPermission = intent.getBoolean(INTENT_ADMIN_PERMISSION)
                // The person is added even when mBossEntity parsed to null, so index 0 of the list
                // can hold null.
                mListBossSelected.add(mBossEntity)
                // Edit mode fills the form from the stored entry and disables rlInfoUserCalendar,
                // so the person cannot be changed.
                if (!mIsAddNew) {
                    mEditCalendarEntity = intent.getString(INTENT_EDIT_CALENDAR)?.let {
                        GovCommon.convertJsonToObject(it, ContentCalendarObject::class.java)
                    }
                    rlInfoUserCalendar.isEnabled = false
                    ivNotify.visibility = View.GONE
                    // Setting mDateCalendar here lets an unchanged date pass validation and be
                    // saved again as it was.
                    mDateCalendar = DateTimeUtil.convertStringToCalendar(mEditCalendarEntity?.startDate)
                    tvTimeSelected.text = DateTimeUtil.convertDateToString(
                        mDateCalendar?.time,
                        "dd/MM/yyyy"
                    )
                    etTimeCalendar.text = mEditCalendarEntity?.startTime
                    etLocationCalendar.setText(mEditCalendarEntity?.location)
                    edtContentEnter.setText(mEditCalendarEntity?.content)
                    validateButtonSave()
                    // If startDate cannot be parsed, from falls back to now, while mDateCalendar
                    // stays null and blocks saving.
                    from = DateTimeUtil.convertStringToCalendar(
                        mEditCalendarEntity?.startDate
                    ) ?: Calendar.getInstance()
                    tvTimeSelected.setTextColor(resources.getColor(R.color.textBlack))
                    tvTitleAddOrEditCalendar.text = getText(R.string.calendar_edit_title)
                    etTimeCalendar.setTextColor(resources.getColor(R.color.textBlack))
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    // set data same BossDetail
    internal fun setListBossData() {
        try {
            ivAvatarIntent.visibility = View.VISIBLE
            ivAvatarIntent1.visibility = View.VISIBLE
            ivAvatarIntent2.visibility = View.VISIBLE
            ivAvatarIntent3.visibility = View.VISIBLE
            ivAvatarIntent.setTextAvatar(
                mListBossSelected[0]?.userID,
                getUserAvatarColor(Member(avatar = mListBossSelected[0]?.userID), mActivity)
            )
                .setAvatarFromId(mListBossSelected[0]?.userID)
            ivAvatarIntent1.setTextAvatar(
                mListBossSelected[1]?.userID,
                getUserAvatarColor(Member(avatar = mListBossSelected[1]?.userID), mActivity)
            )
                .setAvatarFromId(mListBossSelected[1]?.userID)
            ivAvatarIntent2.setTextAvatar(
                mListBossSelected[2]?.userID,
                getUserAvatarColor(Member(avatar = mListBossSelected[2]?.userID), mActivity)
            )
                .setAvatarFromId(mListBossSelected[2]?.userID)
            ivAvatarIntent3.setTextAvatar(
                mListBossSelected[3]?.userID,
                getUserAvatarColor(Member(avatar = mListBossSelected[3]?.userID), mActivity)
            )
                .setAvatarFromId(mListBossSelected[3]?.userID)

        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Lấy dữ liệu tất cả danh sách thành viên của tổ chức
     */
    private fun getListBoss() {
        try {
            // getBossSuccess stores the returned list in mListBoss, which the employee dialog
            // receives.
            mPresenter.getBoss()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Các sự kiện click, tương tác trên màn hình: back,
     */
    private fun initEvents() {
        try {
            ivBackAddCalendar.setOnClickListener {
                disableView(it)
                mActivity.mNavigator.popFragment()
            }
            // Without admin permission the date, time-row and save listeners are not set, location
            // and content are disabled, and the save button is hidden.
            if (mIsHashAdminPermission) {
                lnDueDateCalendar.setOnClickListener {
                    disableView(it)
                    selectDueDate(mTaskItem)
                }
                llTimeSelect.setOnClickListener {
                    disableView(it)
                    showStartTimeDialog()
                }
                tvSaveCalendar.setOnClickListener {
                    disableView(it)
                    // Insert sends no scheduleID, while Update passes the edited entry's
                    // scheduleID so the same entry is changed.
                    if (mIsAddNew) {
                        onAddOrEditCalendar(
                            ModelSateEnum.Insert.code,
                            userID = mBossEntity?.userID,
                            jobTitleName = mBossEntity?.jobTitleName
                        )
                    } else {
                        onAddOrEditCalendar(
                            ModelSateEnum.Update.code,
                            scheduleID = mEditCalendarEntity?.scheduleID,
                            userID = mBossEntity?.userID,
                            jobTitleName = mBossEntity?.jobTitleName
                        )
                    }
                }
                etLocationCalendar.isEnabled = true
                edtContentEnter.isEnabled = true
                tvSaveCalendar.visibility = View.VISIBLE

            } else {
                etLocationCalendar.isEnabled = false
                edtContentEnter.isEnabled = false
                tvSaveCalendar.visibility = View.GONE
            }
            // Set regardless of permission, so the time can still be picked, but with the save
            // button hidden it cannot be sent.
            etTimeCalendar.setOnClickListener {
                showStartTimeDialog()
            }
            rlInfoUserCalendar.setOnClickListener {
                disableView(it)
                val dialogChooseEmployee =
                    DialogChooseEmployee.newInstance(mListBoss, mBossEntity, mListBossSelected as ArrayList<BossEntity>)
                dialogChooseEmployee.mListener = ChooseBossDialogListener(dialogChooseEmployee, this)
                // fragmentManager!! throws when the fragment is detached; the catch below handles
                // it.
                dialogChooseEmployee.show(fragmentManager!!)
            }
            // Registered last, after the fields have been enabled or disabled above.
            checkContentCalendar()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Thêm mới lịch hoặc sửa lịch theo index trong từng trường hợp
     * @param state :có phải là truong hop su dung add lich k
     * @param scheduleID: ID của nội dung lịch trong mảng lịch
     * @param userID: ID của người quản trong nội dung lịch
     */
    private fun onAddOrEditCalendar(
        state: Int,
        scheduleID: Int? = null,
        userID: String?,
        jobTitleName: String?
    ) {
        try {
            // add or edit Calendar
            val param = AddEditCalendarParam(
                startDate = DateTimeUtil.convertDateToString(mDateCalendar?.time, DateTimeUtil.FORMAT_DEFAULT),
                content = edtContentEnter.text.toString(),
                startTime = if (etTimeCalendar.text.toString() == getString(R.string.time)) "" else etTimeCalendar.text.toString(),
                location = etLocationCalendar.text.toString(),
                state = state,
                fullName = mBossEntity?.fullName,
                userID = userID,
                scheduleID = scheduleID,
                jobTitleName = jobTitleName
            )
            // The whole selected list travels with the single param built from the form.
            mPresenter.addOrEditCalendar(param, mListBossSelected)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Hiện dialog chọn ngày cho lịch
     */
    private fun selectDueDate(item: TaskDetailEntity?, position: Int? = null) {
        try {
            // The dialog opens preselected on from, with isChooseFrom set to true.
            val entity = RangeDateTimeEntity(endDate = from, isChooseFrom = true)
            val formDateDialog = FormDateDialog().setCurrentTimeSelected(entity)
                .setSelectDateType(ESelectDateType.CALENDAR_DATE).setConsumer { rangeDateTime, _ ->
                    from = rangeDateTime?.endDate ?: Calendar.getInstance()
                    mDateCalendar = rangeDateTime?.endDate
                    tvTimeSelected.text =
                        DateTimeUtil.convertDateToString(
                            from.time,
                            "dd/MM/yyyy"
                        )
                    tvTimeSelected.setTextColor(resources.getColor(R.color.textBlack))
                    validateButtonSave()
                }
            formDateDialog.show(fragmentManager!!)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_new_calendar
    }

    /**
     *Set giờ
     */
    private fun setTextHour() {
        try {
            // The label is built from currentSelected's hour and minute.
            etTimeCalendar.text = DateTimeUtil.getTextHourFormat(
                currentSelected?.startHour, currentSelected?.startMinutes
            )
            etTimeCalendar.setTextColor(resources.getColor(R.color.textBlack))
            validateButtonSave()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Mở dialog chọn giờ
     */
    private fun showStartTimeDialog() {
        // Opens on childFragmentManager, unlike the date dialog, which uses fragmentManager.
        FormTimeDialog().setTitle(getString(R.string.time))
            .setHour(currentSelected?.startHour)
            .setMinute(currentSelected?.startMinutes)
            .setConsumer { h, m ->
                currentSelected?.startHour = h
                currentSelected?.startMinutes = m
                setTextHour()
            }
            .show(childFragmentManager)
    }

    /**
     * Check giá trị trường người quản trị, nội dung
     */

    private fun checkContentCalendar() {
        try {
            // Only onTextChanged acts, re-running validation on every edit of the content.
            edtContentEnter.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    validateButtonSave()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Kiểm tra các trường dữ liệu trong form
     */
    internal fun validateButtonSave() {
        try {
            // Any missing part disables save. For example, content "   " trims to "" and disables
            // it, and a time field still showing the R.string.time placeholder disables it as
            // well.
            if (mDateCalendar == null || mBossEntity == null ||
                edtContentEnter.text.toString().trim() == "" ||
                etTimeCalendar.text.toString() == getString(R.string.time) || etTimeCalendar.text.toString().trim() == ""
            ) {
                tvSaveCalendar.isEnabled = false
                // Alpha 0.5 dims the disabled button; 1 restores it once every check passes.
                tvSaveCalendar.alpha = 0.5f
            } else {
                tvSaveCalendar.isEnabled = true
                tvSaveCalendar.alpha = 1f
            }

        } catch (e: Exception) {
            handleException(e)
        }
    }

    // Xử lí logic cho màn hình lịch
    override fun addOrEditCalendarSuccess() {
        try {
            // Listeners of EventAddEditSuccess are told first; then the whole host activity is
            // closed, not just this fragment as the back button does.
            EventBus.getDefault().post(EventAddEditSuccess())
            mActivity.finish()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun getBossSuccess(listBoss: ArrayList<BossEntity?>?) {
        try {
            // The list is cast to non-null elements for DialogChooseEmployee; a null list stays
            // null.
            mListBoss = listBoss as ArrayList<BossEntity>?
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onFailed() {
        // Every presenter failure shows the same short generic error toast.
        Toast.makeText(
            mActivity,
            getText(R.string.ApplicationError),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun getPresenter(): IAddNewCalendar.IAddNewCalendarPresenter {
        // Each call creates a new presenter with its own CompositeDisposable.
        return AddNewCalendarPresenter(this, CompositeDisposable())
    }
}
