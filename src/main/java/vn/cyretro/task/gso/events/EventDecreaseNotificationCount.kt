package vn.cyretro.task.gso.events

/**
 * Event giảm số lượng thông báo
 *
 */
class EventDecreaseNotificationCount
