package vn.cyretro.task.gso.events

/**
 * Event cập nhật tên công việc ở chi tiết
 *
 */
class UpdateTaskNameEvent(taskName: String) {
    var taskName: String = ""

    init {
        this.taskName = taskName
    }
}
