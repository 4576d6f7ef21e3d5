/*
 * Copies the start date, end date and start-time flag from a picked task into this task and
 * redraws its row; a null result sets all three fields to null.
 */
package vn.cyretro.task.gso.ui.main.list

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class TaskDateCopier(
    private val task: TaskDetailEntity,
    private val fragment: ListTaskSearchFragment,
    private val position: Int
) : Function1<TaskDetailEntity?, Unit> {
    override fun invoke(entity: TaskDetailEntity?) {
        task.startDate = entity?.startDate
        task.endDate = entity?.endDate
        task.isSelectStartTime = entity?.isSelectStartTime
        fragment.adapter.notifyItemChanged(position)
    }

}
