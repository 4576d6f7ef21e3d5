/*
 * Assigns a picked employee as the task's executor by copying the ID, name, job title and unit
 * name. It then redraws only that task's row, at the position captured at construction.
 */
package vn.cyretro.task.gso.ui.main.list

import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class TaskExecutorUpdater(
    private val task: TaskDetailEntity,
    private val fragment: ListTaskFragment,
    private val position: Int
) : (EmployeeEntity) -> Unit {
    override fun invoke(e: EmployeeEntity) {
        task.executorID = e.userID
        task.executorName = e.fullName
        task.executorPosition = e.jobTitleName
        task.executorOrganizationUnitName = e.organizationUnitName
        fragment.adapter.notifyItemChanged(position)
    }
}
