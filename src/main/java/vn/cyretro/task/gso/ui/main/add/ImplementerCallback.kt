/*
 * Applies the employees returned by the member picker to a task or subtask.
 */
package vn.cyretro.task.gso.ui.main.add

import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class ImplementerCallback(val taskItem: TaskDetailEntity, private val position: Int?, private val fragment: AddTaskFragment): Function1<ArrayList<EmployeeEntity>, Unit> {
    override fun invoke(executorList: ArrayList<EmployeeEntity>) {
        // Only the first selected employee is kept. An empty selection changes nothing and
        // refreshes nothing, and a null position refreshes the main task's implementer view.
        if (executorList.isNotEmpty()) {
            taskItem.executor = executorList[0]
            if (position == null) {
                fragment.setUpImplementer()
            } else {
                fragment.subTaskAdapter.notifyItemChanged(position)
            }
        }
    }
}
