/*
 * Shared helpers for task screens that toggle an assigner view, change a task's due date through a
 * date-range dialog, and set a task's executor through an employee picker. Both dialog helpers do
 * nothing when the task is null or PermissionBusiness refuses the action. On a confirmed choice
 * they first send a save request through ServiceBusiness and then hand the result to the caller's
 * consumer. Exceptions raised while building or showing a dialog go to GovCommon.handleException.
 */
package vn.cyretro.task.gso.business

import android.view.View
import androidx.fragment.app.FragmentManager
import vn.cyretro.task.gso.customview.calendar.ESelectDateType
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.SaveExecutorParam
import vn.cyretro.task.gso.entity.task.param.UpdateEndDateParam
import vn.cyretro.task.gso.utils.GovCommon

object UIBusiness {
    /**
     * Hiện view khi isShowAssigner, ngược lại chỉ cho phép thao tác khi có người được ủy quyền
     */
    fun checkAssigner(
        view: View,
        userId: String?,
        executorId: String? = null,
        isShowAssigner: Boolean = true
    ) {
        // With isShowAssigner true the view is only made visible; otherwise its visibility is left
        // as it was and only its enabled state changes.
        if (isShowAssigner) {
            view.visibility = View.VISIBLE
        } else {
            // The view is enabled only when the cached user's authorizedPerson is neither null nor
            // empty.
            view.isEnabled = !GovCommon.cacheUser.authorizedPerson.isNullOrEmpty()
        }
    }
    /**
     * Show dialog chọn thời gian kéo dài task
     */
    fun selectDueDate(
        item: TaskDetailEntity?,
        childFragmentManager: FragmentManager,
        consumer: (TaskDetailEntity) -> Unit
    ) {
        try {
            item?.let { task ->
                if (PermissionBusiness.hasDueDate(task)) {
                    // The dialog opens on the task's current range, or on a default
                    // RangeDateTimeEntity when the task has none.
                    FormDateDialog()
                        .setCurrentTimeSelected(task.timeRange ?: RangeDateTimeEntity())
                        .setConsumer { range, typeTime ->
                            task.timeRange = range
                            // A single-date pick clears startDate after the range is stored, so
                            // isSelectStartTime below becomes false.
                            if (typeTime == ESelectDateType.SINGLE_DATE) {
                                task.startDate = null
                            }
                            // The param accepts the flag as either true or 1.
                            task.isSelectStartTime = task.startDate != null
                            val param = UpdateEndDateParam(
                                task.taskID,
                                task.startDate,
                                task.endDate,
                                task.isSelectStartTime == true ||
                                        task.isSelectStartTime == 1,
                                true
                            )
                            // The save request is sent before the consumer receives the changed
                            // task.
                            ServiceBusiness.updateEndDate(param)
                            consumer.invoke(task)
                        }.show(childFragmentManager)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Show dialog chọn người thực hiện cho task
     */
    fun selectImplementer(
        executor: EmployeeEntity? = null,
        item: TaskDetailEntity? = null,
        childFragmentManager: FragmentManager,
        consumer: (EmployeeEntity) -> Unit
    ) {
        try {
            item?.let { task ->
                if (PermissionBusiness.hasExecutor(task)) {
                    // The picker is preselected with the current executor, or with an empty list
                    // when there is none, and the task is attached to it before it is shown.
                    ChooseEmployeeDialog(
                        false,
                        executor?.let { arrayListOf(it) } ?: arrayListOf()
                    ) { list ->
                        if (list.isNotEmpty()) {
                            // Only the first chosen employee is saved and passed on; an empty
                            // selection saves nothing and skips the consumer.
                            val param = SaveExecutorParam(task.taskID, list[0].userID)
                            ServiceBusiness.saveExecutor(param)
                            consumer.invoke(list[0])
                        }
                    }.apply { taskDetailEntity = task }.show(childFragmentManager)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
