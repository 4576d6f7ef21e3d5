/*
 * Acts as a callback for a chosen employee: it copies that employee's user ID, full name, job
 * title and unit name onto one task, then redraws only that task's row in the fragment's list.
 */
package vn.cyretro.task.gso.ui.main.approval

import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class ExecutorSelectedListener(private val task: TaskDetailEntity, private val fragment: ListApprovalFragment, private val position: Int) : (EmployeeEntity) -> Unit{
    override fun invoke(employee: EmployeeEntity) {
        task.apply {
            executorID = employee.userID
            executorName = employee.fullName
            executorPosition = employee.jobTitleName
            executorOrganizationUnitName = employee.organizationUnitName
        }
        fragment.adapter.notifyItemChanged(position)
    }
}
