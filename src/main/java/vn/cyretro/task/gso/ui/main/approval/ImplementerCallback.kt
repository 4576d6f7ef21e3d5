/*
 * Writes the chosen employee's ID, name, job title and unit name onto a task in the approval list,
 * then redraws the row at the position stored when the callback was made.
 */
package vn.cyretro.task.gso.ui.main.approval

import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

internal class ImplementerCallback(
    private val taskDetail: TaskDetailEntity,
    private val fragment: ListApprovalSearchFragment,
    private val position: Int
) : (EmployeeEntity) -> Unit {
    override fun invoke(it: EmployeeEntity) {
        taskDetail.executorID = it.userID
        taskDetail.executorName = it.fullName
        taskDetail.executorPosition = it.jobTitleName
        taskDetail.executorOrganizationUnitName = it.organizationUnitName
        fragment.adapter.notifyItemChanged(position)
    }
}
