package vn.cyretro.task.gso.events

/**
 * Event cập nhật mô tả công việc ở chi tiết
 *
 */
class UpdateDescriptionEvent(description: String) {
    var description: String = ""

    init {
        this.description = description
    }
}
