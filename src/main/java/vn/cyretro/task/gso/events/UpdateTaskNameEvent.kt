package vn.cyretro.task.gso.events

/**
 * Event cập nhật tên công việc ở chi tiết
 *
 */
class UpdateTaskNameEvent(TaskName: String) {
    var TaskName: String = ""

    init {
        this.TaskName = TaskName
    }
}
