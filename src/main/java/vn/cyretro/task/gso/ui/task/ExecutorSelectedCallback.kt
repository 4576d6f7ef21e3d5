/*
 * Copies a picked employee's ID, name, job title and unit onto a sub-task as its executor. It then
 * asks the fragment's sub-task adapter to redraw that item.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class ExecutorSelectedCallback(
    private val task: TaskDetailEntity?,
    private val fragment: TaskDetailFragment
) : (EmployeeEntity) -> Unit {

    override fun invoke(employee: EmployeeEntity) {
        // With a null task no field changes, but the adapter is still notified, with null.
        task?.executorID = employee.userID
        task?.executorName = employee.fullName
        task?.executorPosition = employee.jobTitleName
        task?.executorOrganizationUnitName = employee.organizationUnitName
        fragment.subTaskAdapter.notifyItemChanged(task)
    }
}
