package vn.cyretro.task.gso.entity.task

data class SaveFileObject(
    var AttachmentID: Long? = null,
    var FileName: String? = null,
    var FileType: String? = null,
    var FileSize: Long? = null,
    var MasterID: Int? = null,
    var MasterType: Int? = null,
    var FullName: String? = null,
    var Attachments: String? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null,
    var State: Int? = null,
    var OldData: String? = null,
    var TaskID: Int? = null,
    var UserID: String? = null,
    var EnumTypeFile: Int? = null,
    var ApplicationCode: Any? = null,
    var LastDownloadDate: Any? = null,
    var Uploader: String? = null,
    var UploadDate: String? = null,
    var FileID: String? = null,
    var PassWarningCode: Any? = null,
    var SourceID: Int? = null,
    var src: String? = null,
    var UploadDateConver: String? = null
) {
}
