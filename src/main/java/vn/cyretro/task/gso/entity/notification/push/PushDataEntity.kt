package vn.cyretro.task.gso.entity.notification.push

import java.io.Serializable

class PushDataEntity(
    //Nội dung push
    var alert: String? = null,

    //Số notification chưa đọc
    var badge: Any? = null,
    var sound: Any? = null,

    var notificationID: String? = null,
    var notificationMongoID: String? = null,
    // phần data bổ sung dạng JSON
    var message: String? = null,

    var taskID: String? = null,

    //Kiểu push
    var actionType: String? = null
) : Serializable
