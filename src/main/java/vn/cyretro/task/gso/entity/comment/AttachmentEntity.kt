package vn.cyretro.task.gso.entity.comment

class AttachmentEntity(
    var FileID: String? = null,
    var FileName: String? = null,
    var FileType: String? = null,
    var FileSize: Long? = null,
    var Uploader: String? = null,
    var UploadDate: String? = null,
    var LastDownloadDate: String? = null,
    var ApplicationCode: Any? = null,
    var EnumTypeFile: Int? = null,
    var MasterID: Int? = null,
    var FullName: String? = null,
    var TaskID: Int? = null,
    var State: Int? = null,
    var UserID: String? = null
)
