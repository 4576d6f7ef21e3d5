/*
 * A dialog fragment that shows a 24-hour time picker preset from currentHour and currentMinute and
 * reports the picked time through chooseTimeConsumer. Callers chain the setter methods to
 * configure it. initView reads those fields when it builds the view, so setter calls made after
 * that do not change the picker. Finish dismisses the dialog and passes the picker's hour and
 * minute. Delete passes two nulls without dismissing. lnFinish only dismisses.
 */
package vn.cyretro.task.gso.customview.calendar

import android.content.DialogInterface
import android.os.Build
import android.view.View
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_form_time.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.utils.GovCommon

class FormTimeDialog : BaseDialogFragment() {

    var currentHour:Int=0
    var currentMinute:Int=0
    var title: String? = null
    var chooseTimeConsumer: ((Int?, Int?) -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null
    var isShowDelete = true


    override fun getLayoutId(): Int {
        return R.layout.dialog_form_time
    }

    override fun initView(view: View) {
        // 24-hour mode keeps the picker's hours in the same 0-23 range that setHour accepts.
        timePicker.setIs24HourView(true)

        if (!title.isNullOrEmpty()) {
            tvTitle.text = title
        }

        // The hour and minute properties need API 23, so older versions fall back to the
        // deprecated currentHour and currentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = currentHour
            timePicker.minute = currentMinute
        } else {
            timePicker.currentHour = currentHour
            timePicker.currentMinute = currentMinute
        }
        initEvents()

    }

    private fun initEvents() {
        btnFinish.setOnClickListener {
            GovCommon.disableView(it)
            dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                chooseTimeConsumer?.invoke(timePicker.hour, timePicker.minute)
            } else {
                chooseTimeConsumer?.invoke(
                    timePicker.currentHour,
                    timePicker.currentMinute
                )
            }
        }
        // Passes null for both values and leaves the dialog open.
        btnDelete.setOnClickListener {
            GovCommon.disableView(it)
            chooseTimeConsumer?.invoke(null, null)
        }

        // Closes the dialog without calling chooseTimeConsumer.
        lnFinish.setOnClickListener {
            GovCommon.disableView(it)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun resetTime() {
        try {
            val calendar = Calendar.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.hour = calendar.get(Calendar.HOUR)
                timePicker.minute = calendar.get(Calendar.MINUTE)
            } else {
                timePicker.currentHour = calendar.get(Calendar.HOUR)
                timePicker.currentMinute = calendar.get(Calendar.MINUTE)
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    fun setConsumer(consumer: ((Int?, Int?) -> Unit)) : FormTimeDialog {
        this.chooseTimeConsumer = consumer
        return this
    }

    fun setDismissListener(consumer: (() -> Unit)) : FormTimeDialog {
        this.onDismissListener = consumer
        return this
    }

    fun setTitle(title: String) : FormTimeDialog {
        this.title = title
        return this
    }

    fun setShowDelete(isShow: Boolean) : FormTimeDialog {
        this.isShowDelete = isShow
        return this
    }

    /**
     * Null or out-of-range input falls back to the current hour of day. For example, setHour(25)
     * at 14:10 stores 14.
     */
    fun setHour(hour: Int?) : FormTimeDialog {
        this.currentHour = if (hour != null && (hour in 0 .. 23)) hour else Calendar.getInstance().get(
            Calendar.HOUR_OF_DAY
        )
        return this
    }
    /**
     * Accepts only 0-59 and otherwise uses the current minute. For example, setMinute(-1) at 14:10
     * stores 10.
     */
    fun setMinute(minute: Int?) : FormTimeDialog {
        this.currentMinute = if (minute != null && (minute in 0..59)) minute else Calendar.getInstance().get(
            Calendar.MINUTE
        )

        return this
    }

    /**
     * Multiplying before the integer division gives 864 for a 1080-pixel screen.
     */
    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(context!!) * 4/5
    }

    /**
     * Runs the caller's listener on every dismissal, before the base handling.
     */
    override fun onDismiss(dialog: DialogInterface) {
        onDismissListener?.invoke()
        super.onDismiss(dialog)
    }
}
