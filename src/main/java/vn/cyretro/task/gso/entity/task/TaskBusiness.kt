/*
 * Colours a task's date labels, and optionally a calendar icon, by comparing its end date with the
 * current time. It starts from black text and a default icon. It switches to a due-today or
 * overdue look only for tasks that have an end date and are not in a finished status. Days are
 * compared as yyyyMMdd integers, and the exact end instant counts only on the due day when an end
 * time was chosen.
 */
package vn.cyretro.task.gso.entity.task

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import java.util.Calendar
import vn.cyretro.task.R
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

@SuppressLint("CheckResult")
class TaskBusiness {
    companion object {
        /**
         * Only tvToDate is required; null optional views are skipped, and isSetText false keeps
         * existing label text while still recolouring.
         */
        fun setTextTimeColor(
            context: Context,
            tvFromDate: TextView? = null,
            tvToDate: TextView,
            entity: TaskDetailEntity?,
            isSetText: Boolean = true,
            ivCalendar: AppCompatImageView? = null
        ) {
            try {
                // A null entity makes the whole call a no-op.
                entity?.let {
                    var colorId = R.color.textBlack
                    var drawable = R.drawable.ic_calendar_select_default
                    if (isSetText) {
                        tvFromDate?.text = entity.textStartDate
                        tvToDate.text = entity.textEndDate
                    }
                    if (it.endDate != null) {
                        // A missing status counts as unfinished, so such tasks can still get the
                        // due and overdue colours.
                        val status = if (it.status == null) {
                            TaskStatusEnum.UN_FINISH.code
                        } else {
                            it.status
                        }
                        val calendarCurrent = Calendar.getInstance()

                        if (status != TaskStatusEnum.FINISHED.code && status != TaskStatusEnum.FINISH_EXPIRED.code) {
                            // yyyyMMdd digits run year, month, day, so converting to Int compares
                            // whole days only, and a later day always gives a larger number. For
                            // example, the 10th and 12th of one month differ by 2. An unparsable
                            // date makes toInt throw into the catch.
                            if ((DateTimeUtil.convertDateToString(
                                    calendarCurrent.time,
                                    "yyyyMMdd"
                                ) ?: "").toInt() <= DateTimeUtil.convertDateTime(
                                    it.endDate ?: "", "yyyyMMdd"
                                ).toInt()
                            ) {
                                if ((DateTimeUtil.convertDateToString(
                                        calendarCurrent.time,
                                        "yyyyMMdd"
                                    ) ?: "").toInt() == DateTimeUtil.convertDateTime(
                                        it.endDate ?: "", "yyyyMMdd"
                                    ).toInt()
                                ) {
                                    // Due today
                                    colorId = R.color.statusDueDate
                                    drawable = R.drawable.ic_calendar_due_date
                                    // Only when an end time was explicitly chosen does the exact
                                    // end instant decide between due today and overdue.
                                    if (it.isSelectEndTime == true) {
                                        val endCalendar =
                                            DateTimeUtil.convertStringToCalendar(it.endDate)
                                        if (endCalendar != null) {
                                            val subtraction: Long =
                                                calendarCurrent.timeInMillis - endCalendar.timeInMillis
                                            // A positive difference means the current moment is
                                            // already past the end instant on the due day.
                                            if (subtraction > 0) { // Quá hạn
                                                colorId = R.color.statusOutOfDate
                                                drawable = R.drawable.ic_calendar_expire
                                            }
                                        } else {
                                            // An end date that cannot be parsed into a Calendar
                                            // falls back to the default look.
                                            colorId = R.color.textBlack
                                            drawable = R.drawable.ic_calendar_select_default
                                        }
                                    }
                                }
                            } else {
                                // Today is after the end day, so the task is overdue whatever its
                                // end time.
                                colorId = R.color.statusOutOfDate
                                drawable = R.drawable.ic_calendar_expire
                            }
                        }
                    }
                    tvFromDate?.setTextColor(ContextCompat.getColor(context, colorId))
                    tvToDate.setTextColor(ContextCompat.getColor(context, colorId))
                    ivCalendar?.setImageResource(drawable)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }
}
