package vn.cyretro.task.gso.events

/**
 * Event cập nhật mô tả công việc ở chi tiết
 *
 */
class UpdateDescriptionEvent(Description: String) {
    var Description: String = ""

    init {
        this.Description = Description
    }
}
