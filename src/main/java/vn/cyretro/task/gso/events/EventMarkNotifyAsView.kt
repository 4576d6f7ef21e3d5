package vn.cyretro.task.gso.events

/**
 * Event đánh dấu thông báo
 *
 * @property NotificationID
 * @property NotificationMongoID
 */
class EventMarkNotifyAsView(var NotificationID : String, var NotificationMongoID : Int) {
}
