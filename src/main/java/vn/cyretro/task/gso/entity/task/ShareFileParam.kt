package vn.cyretro.task.gso.entity.task

/**
 * Tham số chia sẻ file.
 */
class ShareFileParam(
    var FileIDs: String? = null,
    var TaskIDs: String? = null,
    var UseAllChild: Boolean? = null,
    var CombinationIDs: String? = null,
    var TaskID: Int? = null
)
