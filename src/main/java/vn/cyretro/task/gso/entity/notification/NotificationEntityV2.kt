package vn.cyretro.task.gso.entity.notification

class NotificationEntityV2(
    var NotificationID: Int? = null,
    var ModelID: Any? = null,
    var Message: String? = null,
    var Action: String? = null,
    var SubsystemCode: Any? = null,
    var IsNew: Boolean? = null,
    var NotificationLink: String? = null,
    var IsView: Boolean? = null,
    var UserID: String? = null,
    var FullName: String? = null,
    var RemindDate: String? = null,
    var ExtraData: ExtraDataRaw? = null,
    var Type: Int? = null,
    var NotificationTextVN: String? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null,
    var State: Int? = null,
    var OldData: Any? = null,
    var taskID: String? = null,
    var notificationMongoID: Int? = null,
    var PassWarningCode: Any? = null,
) {
    companion object {
        const val TasGov_Update_Working_Schedule = "TasGov_Update_Working_Schedule"
        const val TasGov_Update_Working_Schedule_Edit = "TasGov_Update_Working_Schedule_Edit"
    }
}
