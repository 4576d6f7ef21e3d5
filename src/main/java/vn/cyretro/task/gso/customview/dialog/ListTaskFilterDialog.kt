/*
 * Shows a dialog that lists the choices for one task filter category and reports the user's pick.
 * The rows come from enum helpers chosen by `current.type` and the `isReport`/`fromApproval`
 * flags. A tap writes the choice's id and text into `current`, the same object passed in. For date
 * categories it also fills `fromDate`/`toDate`, either from a preset range or from a
 * `FormDateDialog` picker. It then hands `current` to `consumer` and dismisses.
 */
package vn.cyretro.task.gso.customview.dialog

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import android.os.Bundle
import android.view.View
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.customview.calendar.ESelectDateType
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.list.TaskFilterItemEntity
import vn.cyretro.task.gso.enums.TaskDateEnum
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.enums.TaskResourceEnum
import vn.cyretro.task.gso.enums.TaskRoleEnum
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.enums.TaskTypeEnum
import vn.cyretro.task.gso.utils.DateTimeHelper
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.viewholder.list.TaskFilterItemViewHolder

/**
 * Bộ lọc task
 */
class ListTaskFilterDialog(
    private var current: ListTaskFilterEntity = ListTaskFilterEntity(),
    val consumer: (ListTaskFilterEntity) -> Unit = {}
) : BaseDialogFragment() {
    // Bound in `initView`; if they are read before that runs, `lateinit` throws.
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var ivClose: AppCompatImageView
    private lateinit var rcvData: RecyclerView

    private var adapter: MultiTypeAdapter = MultiTypeAdapter()

    // Read only by `getListData`, so both flags must be set before the view is built for them to
    // change the list.
    var isReport: Boolean = false
    var fromApproval: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.dialog_list_task_filter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // recreated by the system (e.g. rotation): the filter and its consumer are gone, so close
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    // Any exception during setup is passed to `GovCommon.handleException` and swallowed, so the
    // dialog can still appear with some views unbound or an empty list.
    override fun initView(view: View) {
        try {
            tvTitle = view.findViewById(R.id.tvTitle)
            ivClose = view.findViewById(R.id.ivClose)
            rcvData = view.findViewById(R.id.rcvData)

            // `STATUS` gets a fixed description string; every other category uses the text
            // resource stored on its `TaskFilterEnum` value.
            val label =
                if (current.type == TaskFilterEnum.STATUS) context?.getString(R.string.task_status_description) else context?.getString(
                    current.type.text
                )
            tvTitle.text = label

            rcvData.layoutManager = LinearLayoutManager(
                activity, LinearLayoutManager.VERTICAL, false
            )
            // The row view holder gets the currently chosen id and `itemListener`, so every row
            // tap comes back to `onClick` below.
            adapter.register(
                TaskFilterItemEntity::class.java,
                TaskFilterItemViewHolder(mActivity, current.id, itemListener)
            )
            rcvData.adapter = adapter

            adapter.items = getListData()
            adapter.notifyDataSetChanged()

            ivClose.setOnClickListener(closeClickListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // The dialog width is the screen width minus one `avatar_medium` dimension.
    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.avatar_medium)
    }

    // Each branch returns a fresh list from an enum helper. Any category not matched here, such as
    // `CREATE_DATE` or `SEND_APPROVAL_DATE`, falls to the plain date list. `context!!` throws if
    // the dialog is no longer attached.
    private fun getListData(): ArrayList<TaskFilterItemEntity> {
        return when (current.type) {
            TaskFilterEnum.TYPE -> TaskTypeEnum.getListItem(context!!)
            TaskFilterEnum.ROLE -> if (isReport) {
                TaskRoleEnum.getListItemReport(context!!)
            } else {
                TaskRoleEnum.getListItem(context!!)
            }
            TaskFilterEnum.STATUS -> if (fromApproval) {
                TaskStatusEnum.getListItemApproval(context!!)
            } else {
                TaskStatusEnum.getListItem(context!!)
            }
            TaskFilterEnum.DEADLINE -> TaskDateEnum.getListItem(context!!)
            TaskFilterEnum.TIME -> if (isReport) {
                TaskDateEnum.getListItemReport(context!!)
            } else {
                TaskDateEnum.getListItem(context!!)
            }
            TaskFilterEnum.CALENDAR -> TaskDateEnum.getListItemCalendar(context!!)
            TaskFilterEnum.RESOURCE -> TaskResourceEnum.getListItem(context!!)
            else -> TaskDateEnum.getListItem(context!!)
        }
    }

    /**
     * listener item filter click
     */
    private val itemListener =
        object : TaskFilterItemViewHolder.ItemListener {
            // There are three outcomes. Non-date categories copy id and text only. `EMPTY`/`NONE`
            // also clear both dates. Other date choices resolve a range first, either a preset or
            // a custom range from the picker.
            override fun onClick(item: TaskFilterItemEntity) {
                if (current.type === TaskFilterEnum.DEADLINE ||
                    current.type === TaskFilterEnum.CREATE_DATE ||
                    current.type === TaskFilterEnum.SEND_APPROVAL_DATE ||
                    current.type === TaskFilterEnum.TIME ||
                    current.type === TaskFilterEnum.CALENDAR
                ) {
                    // filter by date range
                    if (item.id == TaskDateEnum.EMPTY.code || item.id == TaskDateEnum.NONE.code) {
                        // Nulling both dates keeps an earlier range from being sent with a choice
                        // that means no date limit.
                        current.id = item.id
                        current.text = item.text
                        current.fromDate = null
                        current.toDate = null
                        consumer.invoke(current)
                        dismiss()
                    } else {
                        if (item.id == TaskDateEnum.CUSTOM.code) {
                            // Both bounds default to now. They take the previous range only when
                            // both stored strings are non-empty, so a range with one side set
                            // opens the picker at now–now.
                            val min = Calendar.getInstance()
                            val max = Calendar.getInstance()
                            if (!StringUtility.isNullOrEmpty(current.fromDate) && !StringUtility.isNullOrEmpty(
                                    current.toDate
                                )
                            ) {
                                // This parses strings in the same format that the custom and
                                // preset branches write, so a range saved earlier opens the picker
                                // where it left off.
                                min.timeInMillis = DateTimeUtil.getDateFromString(current.fromDate).millis
                                max.timeInMillis = DateTimeUtil.getDateFromString(current.toDate).millis
                            }
                            val currentTimeSelected = RangeDateTimeEntity(
                                min, max
                            )
                            // Here `consumer` and `dismiss` run inside the picker's callback. This
                            // dialog therefore stays open under the picker, and closing the picker
                            // without a result leaves `current` unchanged. `fragmentManager!!`
                            // throws if the dialog is detached.
                            FormDateDialog().setCurrentTimeSelected(currentTimeSelected)
                                .setSelectDateType(ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE)
                                .setConsumer { rangeDateTime, _ ->
                                    current.id = item.id
                                    current.text = item.text
                                    // All three date writes in this listener use the same pattern
                                    // string, which keeps the stored strings in one format.
                                    current.fromDate = DateTimeUtil.convertDateToString(
                                        rangeDateTime?.startDate?.time,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                    )
                                    current.toDate = DateTimeUtil.convertDateToString(
                                        rangeDateTime?.endDate?.time,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                    )
                                    consumer.invoke(current)
                                    dismiss()
                                }.show(fragmentManager!!)
                        } else {
                            // Index 0 is taken as the range start and index 1 as the range end.
                            val result = getDateRange(item)

                            current.id = item.id
                            current.text = item.text

                            // Each `Date` is wrapped in a Joda `DateTime` and converted straight
                            // back, so the value that reaches the formatter is the same instant.
                            val dateFrom = DateTime(result[0])
                            val dateTo = DateTime(result[1])
                            current.fromDate =
                                DateTimeUtil.convertDateToString(
                                    dateFrom.toDate(),
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                )
                            current.toDate =
                                DateTimeUtil.convertDateToString(dateTo.toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            consumer.invoke(current)
                            dismiss()
                        }
                    }
                } else {
                    current.id = item.id
                    current.text = item.text
                    consumer.invoke(current)
                    dismiss()
                }
            }
        }

    // Matches the tapped id against the preset codes in order and returns that preset's bounds
    // from `DateTimeHelper`. Any id that matches none, including an unexpected one, yields last
    // year's range.
    private fun getDateRange(item: TaskFilterItemEntity): Array<Date> {
        val result: Array<Date> =
            when {
                // The week helpers take no argument. The month, quarter and year helpers get the
                // current time, so each range is relative to the moment of the tap.
                item.id == TaskDateEnum.THIS_WEEK.code -> {
                    DateTimeHelper.getThisWeek()
                }
                item.id == TaskDateEnum.LAST_WEEK.code -> {
                    DateTimeHelper.getLastWeek()
                }
                item.id == TaskDateEnum.THIS_MONTH.code -> {
                    DateTimeHelper.getThisMonth(Calendar.getInstance().time)
                }
                item.id == TaskDateEnum.LAST_MONTH.code -> {
                    DateTimeHelper.getLastMonth(Calendar.getInstance().time)
                }
                item.id == TaskDateEnum.THIS_QUARTER.code -> {
                    DateTimeHelper.getThisQuarter(Calendar.getInstance().time)
                }
                item.id == TaskDateEnum.LAST_QUARTER.code -> {
                    DateTimeHelper.getLastQuarter(Calendar.getInstance().time)
                }
                item.id == TaskDateEnum.THIS_YEAR.code -> {
                    DateTimeHelper.getThisYear(Calendar.getInstance().time)
                }
                item.id == TaskDateEnum.NEXT_WEEK.code -> {
                    DateTimeHelper.getNextWeek()
                }
                else -> {
                    DateTimeHelper.getLastYear(Calendar.getInstance().time)
                }
            }
        return result
    }

    /**
     * click close
     */
    private val closeClickListener = View.OnClickListener { view ->
        GovCommon.disableView(view)
        // Closing does not call `consumer`, so the caller gets no callback and `current` keeps
        // whatever it held.
        dismiss()
    }

    // This only delegates to the base class; the `lateinit` view fields are not cleared here.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
