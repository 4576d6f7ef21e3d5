/*
 * Shows a bottom sheet of action options for a task, built from the task, the forward permission
 * check and whether it is a child task. onViewCreated builds the option list through getDataMore
 * and binds it to the RecyclerView through a MultiTypeAdapter that renders each MoreModel with
 * MoreTaskViewHolder. A plain tap is passed to selectItemConsumer and closes the sheet. A
 * checked-state change goes through processClickMore, which calls changeReminderConsumer and then
 * decides whether to close. Exceptions during setup and click handling are passed to
 * GovCommon.handleException.
 */
package vn.cyretro.task.gso.customview.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.bottom_sheet_more_task_detail.view.rvData
import vn.cyretro.task.R
import vn.cyretro.task.gso.business.PermissionBusiness
import vn.cyretro.task.gso.entity.MoreModel
import vn.cyretro.task.gso.entity.task.ERemindType
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.TaskStatusCode
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.task.MoreTaskViewHolder

/**
 * bottom sheet xem chi tiết công việc
 * taskItem - thông tin công việc
 * isChildTask - có phải công việc con không
 * selectItemConsumer - sự kiện chọn item
 * changeReminderConsumer - sự kiện chọn nhắc nhở
 */
class MoreTaskDetailBottomSheet(
    private val taskItem: TaskDetailEntity? = null,
    private val isChildTask: Boolean = false,
    private val selectItemConsumer: ((MoreModel) -> Unit?)? = null,
    private val changeReminderConsumer: ((MoreModel, Boolean) -> Unit?)? = null,
) : BottomSheetDialogFragment() {
    private val adapter = MultiTypeAdapter()

    /**
     * Backing list given to the adapter; it is filled in onViewCreated, so it starts empty.
     */
    private var items = ArrayList<MoreModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the sheet's custom dialog style; setStyle has to be called here in onCreate,
        // before the dialog is created, to take effect.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.bottom_sheet_more_task_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Options are built here rather than in onCreate because getDataMore uses getString,
            // which needs the fragment attached.
            items.addAll(getDataMore())
            this.view!!.rvData.layoutManager = LinearLayoutManager(context)
            // The view holder gets wrapped callbacks, so this sheet decides when to dismiss
            // instead of the view holder.
            adapter.register(
                MoreModel::class.java,
                MoreTaskViewHolder(
                    context = context!!,
                    selectItemConsumer = {
                        selectItemConsumer?.invoke(it)
                        dismissAllowingStateLoss()
                    },
                    changeReminderConsumer = { item, checked ->
                        processClickMore(item, checked)
                    })
            )
            adapter.items = items
            this.view!!.rvData.adapter = adapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * lấy danh sách tùy chọn công việc sẽ hiển thị
     * @return ArrayList<MoreModel>
     */
    private fun getDataMore(): ArrayList<MoreModel> {
        val list = arrayListOf<MoreModel>()

        // Forward is offered only when there is a task and PermissionBusiness allows forwarding
        // it.
        if (taskItem != null && PermissionBusiness.hasForwardTask(taskItem)) {
            list.add(
                MoreModel(
                    R.drawable.ic_chuyentiepcongviec,
                    getString(R.string.forward),
                    EMoreTask.FORWARD.value,
                    false
                )
            )
        }
        // Draft tasks get no reminder option; the option starts checked when the task's reminder
        // type is anything other than NONE.
        if (taskItem?.status != TaskStatusCode.Draft.code) {
            list.add(
                MoreModel(
                    R.drawable.ic_notification,
                    getString(R.string.reminder),
                    EMoreTask.REMINDER.value,
                    taskItem?.remindTask?.reminderType != ERemindType.NONE.code
                )
            )
        }
        // Clone is always listed, whatever the task's status or permissions.
        list.add(
            MoreModel(
                R.drawable.ic_clone,
                getString(R.string.clone),
                EMoreTask.CLONE.value,
                false
            )
        )
        // Proportion appears only when the sheet is opened for a child task.
        if (isChildTask) {
            list.add(
                MoreModel(
                    R.drawable.ic_icon,
                    getString(R.string.child_task_proportion),
                    EMoreTask.PROPORTION.value,
                    false
                )
            )
        }
        // Delete is always added last, so it stays at the bottom of the list.
        list.add(
            MoreModel(
                R.drawable.ic_delete,
                getString(R.string.delete),
                EMoreTask.DELETE.value,
                false
            )
        )
        return list
    }

    /**
     * xử lý click item more
     * @param it MoreModel
     */
    private fun processClickMore(it: MoreModel, checked: Boolean) {
        try {
            changeReminderConsumer?.invoke(it, checked)
            // The sheet stays open only when the reminder item is unchecked. Switching the
            // reminder off keeps it open; switching it on, or a change on any other item, closes
            // it.
            if (it.id != EMoreTask.REMINDER.value || checked) {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
