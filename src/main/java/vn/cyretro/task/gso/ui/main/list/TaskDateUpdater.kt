/*
 * Copies the start date, end date and start-time flag from a picked task into the given task and
 * redraws its row. A null pick clears all three fields.
 */
package vn.cyretro.task.gso.ui.main.list

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class TaskDateUpdater(
    private val task: TaskDetailEntity,
    private val fragment: ListTaskFragment,
    private val position: Int
) : (TaskDetailEntity?) -> Unit {
    override fun invoke(it: TaskDetailEntity?) {
        task.startDate = it?.startDate
        task.endDate = it?.endDate
        task.isSelectStartTime = it?.isSelectStartTime
        fragment.adapter.notifyItemChanged(position)
    }
}
