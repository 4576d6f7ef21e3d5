package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

import vn.cyretro.task.gso.enums.ModelSateEnum

/**
 * Tham số lưu danh sách file đính kèm.
 */
class SaveListFileParam(
    var ConfigClone: ObjectFileConfig? = null,
    @SerializedName("FileID") var fileID: String? = null,
    @SerializedName("FileName") var fileName: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null,
    @SerializedName("FileType") var fileType: String? = null,
    @SerializedName("MasterType") var masterType: Int? = ModelSateEnum.Insert.code,
    @SerializedName("MasterID") var masterID: Int? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("State") var state: Int? = 1,
    @SerializedName("ShareUserIDs") var shareUserIDs: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
)
