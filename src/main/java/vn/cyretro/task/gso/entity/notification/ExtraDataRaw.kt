package vn.cyretro.task.gso.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * description: extra data raw của thông báo
 */
class ExtraDataRaw(
    @SerializedName("TaskName") var taskName: String? = null,
    @SerializedName("TaskID") var taskID: String? = null,
    var SenderID: String? = null,
    @SerializedName("OwnerName") var ownerName: String? = null,
    @SerializedName("AssignerName") var assignerName: String? = null,
    @SerializedName("SenderMISAID") var senderMISAID: String? = null,
    @SerializedName("SenderName") var senderName: String? = null,
    @SerializedName("ExecutorName") var executorName: String? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    @SerializedName("ManagerName") var managerName: String? = null
)
