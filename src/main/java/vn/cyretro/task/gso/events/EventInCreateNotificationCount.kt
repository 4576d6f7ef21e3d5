package vn.cyretro.task.gso.events

import vn.cyretro.task.gso.entity.notification.NotificationEntity

/**
 * Event tăng số lượng thông báo
 *
 * @property notify
 */
class EventInCreateNotificationCount(val notify : NotificationEntity)
