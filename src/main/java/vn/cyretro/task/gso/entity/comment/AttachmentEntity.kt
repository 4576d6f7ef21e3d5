/*
 * Holds one attachment's metadata as Gson reads it from JSON, with each property bound to a
 * capitalised key through SerializedName.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the payload stays null;
 * ApplicationCode is typed Any, so Gson fills it with whatever JSON shape arrives.
 */
class AttachmentEntity(
    @SerializedName("FileID") var fileID: String? = null,
    @SerializedName("FileName") var fileName: String? = null,
    @SerializedName("FileType") var fileType: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null,
    @SerializedName("Uploader") var uploader: String? = null,
    @SerializedName("UploadDate") var uploadDate: String? = null,
    @SerializedName("LastDownloadDate") var lastDownloadDate: String? = null,
    @SerializedName("ApplicationCode") var applicationCode: Any? = null,
    @SerializedName("EnumTypeFile") var enumTypeFile: Int? = null,
    @SerializedName("MasterID") var masterID: Int? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("UserID") var userID: String? = null
)
