/*
 * Copies the start date, end date and start-time flag from a picked item onto a sub-task, then
 * redraws that sub-task.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class SubTaskDateCallback(
    private val task: TaskDetailEntity?,
    private val fragment: TaskDetailFragment
) : (TaskDetailEntity?) -> Unit {

    override fun invoke(item: TaskDetailEntity?) {

        // A null item sets all three fields to null rather than leaving them unchanged.
        task?.startDate = item?.startDate
        task?.endDate = item?.endDate
        task?.isSelectStartTime = item?.isSelectStartTime
        fragment.subTaskAdapter.notifyItemChanged(task)
    }
}
