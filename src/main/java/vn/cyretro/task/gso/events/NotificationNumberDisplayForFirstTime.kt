package vn.cyretro.task.gso.events

/**
 * Event hiển thị số lượng thông báo lần đầu tiên
 *
 * @property notifyCount
 */
data class NotificationNumberDisplayForFirstTime(var notifyCount: Int = 0)
