/*
 * Describes an attachment as Gson reads it: file identity, name, size in a nullable Long, type,
 * owner's user ID and full name, the master record ID and modification date. Every property is
 * nullable and defaults to null.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

data class AttachmentsEntity(
    @SerializedName("FileID") var fileID: String? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FileName") var fileName: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null,
    @SerializedName("FileType") var fileType: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("MasterID") var masterID: String? = null,
    @SerializedName("AttachmentID") var attachmentID: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    @SerializedName("ShareUserIDs") var shareUserIDs : String? =null
)
