/*
 * Callback for a picked date: copies the start date, end date and start-time flag onto one task,
 * clears all three when given null, then redraws that task's row.
 */
package vn.cyretro.task.gso.ui.main.approval

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class TaskDateSelectedListener(private val task: TaskDetailEntity, private val fragment: ListApprovalFragment, private val position: Int) : (TaskDetailEntity?) -> Unit{
    override fun invoke(date: TaskDetailEntity?) {
        task.apply {
            startDate = date?.startDate
            endDate = date?.endDate
            isSelectStartTime = date?.isSelectStartTime
        }
        fragment.adapter.notifyItemChanged(position)
    }
}
