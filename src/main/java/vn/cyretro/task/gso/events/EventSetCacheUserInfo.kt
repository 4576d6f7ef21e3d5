package vn.cyretro.task.gso.events

/**
 * Event cập nhật thông tin nhân viên
 *
 * @property permision
 */
data class EventSetCacheUserInfo(var permision: Boolean = false)
