package vn.cyretro.task.gso.entity.notification

data class ListNotificationDataEntity(
    var NumberDisplay: Int? = null,
    var Data: ArrayList<NotificationEntity>? = ArrayList<NotificationEntity>()
)
