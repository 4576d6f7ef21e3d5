package vn.cyretro.task.gso.entity.notification

/**
 * description: extra data raw của thông báo
 */
class ExtraDataRaw(
    var TaskName: String? = null,
    var TaskID: String? = null,
    var SenderID: String? = null,
    var OwnerName: String? = null,
    var AssignerName: String? = null,
    var SenderMISAID: String? = null,
    var SenderName: String? = null,
    var ExecutorName: String? = null,
    var UserID: String? = null,
    var JobTitleName: String? = null,
    var ManagerName: String? = null
)
