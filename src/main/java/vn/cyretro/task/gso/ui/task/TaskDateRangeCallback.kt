/*
 * Stores a picked date range on a task and refreshes the fragment's due-date view. It then sends
 * the dates and time flags to ServiceBusiness.updateEndDate.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.customview.calendar.ESelectDateType
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.UpdateEndDateParam

class TaskDateRangeCallback(
    private val task: TaskDetailEntity?,
    private val fragment: TaskDetailFragment
) : (RangeDateTimeEntity?, ESelectDateType) -> Unit {

    override fun invoke(model: RangeDateTimeEntity?, selectType: ESelectDateType) {
        task?.timeRange = model
        // A single-date pick clears the start date before the view refresh and the server update,
        // so neither of them sees it.
        if (selectType == ESelectDateType.SINGLE_DATE) {
            task?.startDate = null
        }
        fragment.setupDueDateForTask(task)
        // Each time flag is compared to both true and 1, so either a Boolean or an Int flag works;
        // null gives false.
        val param = UpdateEndDateParam(task?.taskID, task?.startDate, task?.endDate, task?.isSelectStartTime == true || task?.isSelectStartTime == 1, task?.isSelectEndTime == true || task?.isSelectEndTime == 1)
        ServiceBusiness.updateEndDate(param)
    }
}
