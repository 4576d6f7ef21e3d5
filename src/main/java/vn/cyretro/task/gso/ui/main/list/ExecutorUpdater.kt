/*
 * Copies the chosen employee's user ID, full name, job title and organization unit into the task's
 * executor fields, then redraws only that task's row at position in the fragment's adapter.
 */
package vn.cyretro.task.gso.ui.main.list

import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class ExecutorUpdater(
    private val task: TaskDetailEntity,
    private val fragment: ListTaskSearchFragment,
    private val position: Int
) : Function1<EmployeeEntity, Unit> {
    override fun invoke(it: EmployeeEntity) {
        task.executorID = it.userID
        task.executorName = it.fullName
        task.executorPosition = it.jobTitleName
        task.executorOrganizationUnitName = it.organizationUnitName
        fragment.adapter.notifyItemChanged(position)
    }
}
