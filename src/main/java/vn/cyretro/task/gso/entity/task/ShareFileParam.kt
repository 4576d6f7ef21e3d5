package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * Tham số chia sẻ file.
 */
class ShareFileParam(
    var FileIDs: String? = null,
    var TaskIDs: String? = null,
    var UseAllChild: Boolean? = null,
    @SerializedName("CombinationIDs") var combinationIDs: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null
)
