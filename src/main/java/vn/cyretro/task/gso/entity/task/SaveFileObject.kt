/*
 * Holds one task file-attachment record as a Gson-mapped data class, with Gson's SerializedName
 * mapping capitalised JSON keys onto camelCase properties. Every property is a nullable var
 * defaulting to null, so keys absent from the JSON stay null.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * Properties without SerializedName, such as CreatedBy, OldData or src, are matched by their exact
 * Kotlin name under Gson's default field naming. Because every parameter has a default, Kotlin
 * also emits a no-argument constructor. The Any-typed fields take whatever Gson builds from the
 * JSON value, such as a String, Double or map.
 */
data class SaveFileObject(
    @SerializedName("AttachmentID") var attachmentID: Long? = null,
    @SerializedName("FileName") var fileName: String? = null,
    @SerializedName("FileType") var fileType: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null,
    @SerializedName("MasterID") var masterID: Int? = null,
    @SerializedName("MasterType") var masterType: Int? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("Attachments") var attachments: String? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null,
    @SerializedName("State") var state: Int? = null,
    var OldData: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("EnumTypeFile") var enumTypeFile: Int? = null,
    @SerializedName("ApplicationCode") var applicationCode: Any? = null,
    @SerializedName("LastDownloadDate") var lastDownloadDate: Any? = null,
    @SerializedName("Uploader") var uploader: String? = null,
    @SerializedName("UploadDate") var uploadDate: String? = null,
    @SerializedName("FileID") var fileID: String? = null,
    var PassWarningCode: Any? = null,
    var SourceID: Int? = null,
    var src: String? = null,
    var UploadDateConver: String? = null
) {
}
