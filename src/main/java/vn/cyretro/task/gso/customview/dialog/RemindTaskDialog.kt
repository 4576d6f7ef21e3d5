package vn.cyretro.task.gso.customview.dialog

import android.view.View

import androidx.core.text.HtmlCompat

import kotlinx.android.synthetic.main.dialog_remind_task.*

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.task.ERemindType
import vn.cyretro.task.gso.entity.task.RemindTask
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.CommonEnums
import vn.cyretro.task.gso.utils.GovCommon

class RemindTaskDialog : BaseDialogFragment() {
    private var remindTask: RemindTask? = null
    private var consumerRemind: ((RemindTask?) -> Unit)? = null
    private var enableStartOption = false

    lateinit var taskDetailEntity: TaskDetailEntity

    /**
     * Hàm ẩn hiện tùy chọn chọn nhắc trước deadline
     *
     * @return void
     */
    private fun checkDisplayDeadline() {
        if (swBeforeDeadline.isChecked)
            rlTimeBeforeDeadline.visibility = View.VISIBLE
        else
            rlTimeBeforeDeadline.visibility = View.GONE
    }

    /**
     * Hàm ẩn hiện tùy chọn chọn nhắc trước thời gian bắt đầu
     *
     * @return void
     */
    private fun checkDisplayStartTime() {
        if (swBeforeBegin.isChecked) {
            rlTimeBeforeStart.visibility = View.VISIBLE
        } else {
            rlTimeBeforeStart.visibility = View.GONE
        }
    }

    /**
     * Hàm khởi tạo lắng nghe sự kiện nút
     *
     * @return void
     */
    private fun initListener() {
        try {
            /**
             * Xử lý sự kiện chọn thời gian nhắc trước thời gian bắt đầu
             */
            rlTimeBeforeStart.setOnClickListener {
                GovCommon.disableView(it)
                switchOnBegin()
            }
            /**
             * Xử lý sự kiện chọn thời gian nhắc trước kết thúc
             */
            rlTimeBeforeDeadline.setOnClickListener {
                GovCommon.disableView(it)
                switchOnEnd()
            }
            /**
             * Xử lý sự kiện ẩn hiện tùy chọn chọn nhắc trước thời gian bắt đầu
             */
            swBeforeBegin.setOnCheckedChangeListener { view, _ ->
                checkDisplayStartTime()
            }
            /**
             * Xử lý sự kiện ẩn hiện tùy chọn chọn nhắc trước deadline
             */
            swBeforeDeadline.setOnCheckedChangeListener { view, _ ->
                checkDisplayDeadline()
            }
            /**
             * Xử lý sự kiện lưu cấu hình nhắc việc
             */
            btnSave.setOnClickListener {
                onDone()
            }
            /**
             * Xử lý sự kiện tắt màn hình nhắc việc
             */
            ivCancel.setOnClickListener { dismissAllowingStateLoss() }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm xử lý sự kiện lưu cấu hình nhắc việc
     *
     * @return void
     */
    private fun onDone() {
        try {
            if (!swBeforeBegin.isChecked) {
                remindTask?.reminderStartTime = 0
            }
            if (!swBeforeDeadline.isChecked) {
                remindTask?.reminderDeadline = 0
            }

            if (swBeforeDeadline.isChecked && swBeforeBegin.isChecked)
                remindTask?.reminderType = ERemindType.BOTH.code
            else if (!swBeforeDeadline.isChecked && !swBeforeBegin.isChecked) {
                remindTask?.reminderType = ERemindType.NONE.code
                remindTask?.reminderDeadline = 0
                remindTask?.reminderStartTime = 0
            } else if (swBeforeDeadline.isChecked)
                remindTask?.reminderType = ERemindType.BEFORE_DEAD_LINE.code
            else
                remindTask?.reminderType = ERemindType.BEFORE_START_TIME.code

            consumerRemind?.invoke(remindTask)
            dismissAllowingStateLoss()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Tùy chỉnh chiều rộng dialog
     */
    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(context!!) - resources.getDimensionPixelOffset(R.dimen.dimen_20)
    }

    /**
     * Layout của dialog
     */
    override fun getLayoutId(): Int {
        return R.layout.dialog_remind_task
    }

    /**
     * init view
     * @param view: view gốc
     */
    override fun initView(view: View) {
        try {
            /**
             * Check sự kiện theo thuộc tính nhắc việc
             */
            when (remindTask?.reminderType) {
                ERemindType.BEFORE_DEAD_LINE.code -> {
                    swBeforeBegin.isChecked = false
                    swBeforeDeadline.isChecked = true
                }
                ERemindType.BEFORE_START_TIME.code -> {
                    swBeforeBegin.isChecked = true
                    swBeforeDeadline.isChecked = false
                }
                ERemindType.BOTH.code -> {
                    swBeforeBegin.isChecked = true
                    swBeforeDeadline.isChecked = true
                }
                else -> {
                    swBeforeBegin.isChecked = false
                    swBeforeDeadline.isChecked = false
                }
            }
            if (taskDetailEntity.startDate != null) {
                swBeforeBegin.alpha = 1f
                swBeforeBegin.isEnabled = true
                rlBeforeBegin.isEnabled = true
            } else {
                rlBeforeBegin.setOnClickListener {
                    showToastError(getString(R.string.need_setup_start_time))
                }
                swBeforeBegin.isChecked = false
                swBeforeBegin.alpha = .5f
                swBeforeBegin.isEnabled = false
            }
            tvDesc.text = HtmlCompat.fromHtml(getString(R.string.remind_task_desc), HtmlCompat.FROM_HTML_MODE_LEGACY)
            checkDisplayStartTime()
            checkDisplayDeadline()
            setTextTimeBeforeStart()
            setTextTimeBeforeDeadline()
            initListener()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Set view text thời gian nhắc trước kết thúc
     *
     * @return void
     */
    private fun setTextTimeBeforeDeadline() {
        /**
         * Kiểm tra nếu các option tồn tại, lấy ra giá trị để hiển thị
         * Nếu không tồn tại, hiển thị 1 giờ trước kết thúc
         */
        tvUnitTimeBeforeDeadline.text = getString(
            CommonEnums.TaskRemind.enumOf(remindTask?.reminderDeadline)?.value
                ?: R.string.one_hour
        )
    }

    /**
     * Set view text thời gian nhắc trước khi bắt đầu
     *
     * @return void
     */
    private fun setTextTimeBeforeStart() {
        /**
         * Kiểm tra nếu các option tồn tại, lấy ra giá trị để hiển thị
         * Nếu không tồn tại, hiển thị 30 phút trước thời gian bắt đầu
         */
        tvUnitTimeBeforeStart.text = getString(
            CommonEnums.TaskRemind.enumOf(remindTask?.reminderStartTime)?.value
                ?: R.string.thirty_minute
        )
    }

    /**
     * Hàm xử lý sự kiện chọn thời gian nhắc trước thời gian bắt đầu
     *
     * @return void
     */
    private fun switchOnBegin() {
        try {
            val dialog = ListTaskDialog()
                .setOptionSelected(remindTask?.reminderStartTime).setConsumer { item, _ ->
                    remindTask?.reminderStartTime = item.value
                    setTextTimeBeforeStart()
                }
            dialog.chooseOption = remindTask?.reminderStartTime
            dialog.title = getString(R.string.reminder_before_begin)
            dialog.show(this.fragmentManager!!)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm xử lý sự kiện chọn thời gian nhắc trước kết thúc
     *
     * @return void
     */
    private fun switchOnEnd() {
        try {
            val dialog = ListTaskDialog()
                .setOptionSelected(remindTask?.reminderDeadline).setConsumer { item, _ ->
                    remindTask?.reminderDeadline = item.value
                    setTextTimeBeforeDeadline()
                }
            dialog.chooseOption = remindTask?.reminderDeadline
            dialog.title = getString(R.string.reminder_before_end)
            dialog.show(this.fragmentManager!!)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm hủy view
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hàm set quyết định chọn nhắc việc
     *
     * @return RemindTaskDialog
     */
    fun setConsumerRemind(consumer: (RemindTask?) -> Unit): RemindTaskDialog {
        this.consumerRemind = consumer
        return this
    }

    /**
     * Hàm set meta data tùy chọn nhắc lịch
     *
     * @return RemindTaskDialog
     */
    fun setRemind(entity: RemindTask?): RemindTaskDialog {
        this.remindTask = entity
        return this
    }

    /**
     * Hàm set tùy chọn trước thời gian bắt đầu
     *
     * @return RemindTaskDialog
     */
    fun setEnableStartOption(enable: Boolean): RemindTaskDialog {
        this.enableStartOption = enable
        return this
    }
}
