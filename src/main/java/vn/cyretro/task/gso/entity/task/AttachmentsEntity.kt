package vn.cyretro.task.gso.entity.task

data class AttachmentsEntity(
    var FileID: String? = null,
    var UserID: String? = null,
    var FileName: String? = null,
    var FileSize: Long? = null,
    var FileType: String? = null,
    var FullName: String? = null,
    var MasterID: String? = null,
    var AttachmentID: String? = null,
    var ModifiedDate: String? = null,
    var ShareUserIDs : String? =null
)
