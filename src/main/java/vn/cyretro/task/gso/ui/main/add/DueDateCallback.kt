/*
 * Applies a picked date range to a task or to one of its subtask rows on the add-task screen.
 */
package vn.cyretro.task.gso.ui.main.add

import vn.cyretro.task.gso.customview.calendar.ESelectDateType
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

/**
 * @description Cập nhật khoảng thời gian cho công việc sau khi chọn ngày
 */
class DueDateCallback(val taskItem: TaskDetailEntity?, private val position: Int?, private val fragment: AddTaskFragment): Function2<RangeDateTimeEntity?, ESelectDateType, Unit> {
    override fun invoke(entity: RangeDateTimeEntity?, type: ESelectDateType) {
        taskItem?.timeRange = entity
        // A single-date pick clears any start date left over from an earlier pick.
        if (type == ESelectDateType.SINGLE_DATE) {
            taskItem?.startDate = null
        }
        // A position means a subtask row, which is redrawn; without one, the main task's due date
        // view is set up again.
        if (position != null) {
            fragment.subTaskAdapter.notifyItemChanged(position)
        } else {
            fragment.setupDueDateForTask(taskItem)
        }
    }
}
