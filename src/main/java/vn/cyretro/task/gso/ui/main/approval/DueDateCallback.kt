/*
 * Copies the picked start date, end date and start-time flag onto a task in the approval list,
 * then redraws that task's row.
 */
package vn.cyretro.task.gso.ui.main.approval

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

internal class DueDateCallback(
    private val taskDetail: TaskDetailEntity,
    private val fragment: ListApprovalSearchFragment,
    private val position: Int
) :
    (TaskDetailEntity?) -> Unit {
    override fun invoke(entity: TaskDetailEntity?) {
        // A null entity clears all three fields.
        taskDetail.startDate = entity?.startDate
        taskDetail.endDate = entity?.endDate
        taskDetail.isSelectStartTime = entity?.isSelectStartTime
        fragment.adapter.notifyItemChanged(position)
    }
}
