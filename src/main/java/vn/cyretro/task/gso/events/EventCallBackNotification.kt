package vn.cyretro.task.gso.events

/**
 * Event cập nhật tab liên quan khi từ thông báo callback
 *
 * @property bossID
 */
data class EventCallBackNotification(var bossID: String? = null)
