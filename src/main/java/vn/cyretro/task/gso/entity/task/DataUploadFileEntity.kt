/*
 * Gson model of a file returned after upload, with a helper that turns uploaded files into
 * attachment records to save.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.gso.enums.ModelSateEnum

/**
 * file đã upload lên server
 */
class DataUploadFileEntity(
    @SerializedName("FileID") var fileID: String? = null,
    @SerializedName("FileName") var fileName: String? = null,
    @SerializedName("FileType") var fileType: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null
) {
    companion object {
        /**
         * các file vừa upload thành file đính kèm mới (State = Insert) của masterID
         */
        fun uploadFilesToSaveFiles(
            taskID: Int?,
            files: ArrayList<DataUploadFileEntity>,
            masterID: Int?,
            masterType: Int
        ): ArrayList<SaveFileObject> {
            // Each uploaded file yields one SaveFileObject that has the same file fields plus the
            // shared task ID, master ID and master type, all in the Insert state; an empty input
            // gives an empty list.
            return files.mapTo(ArrayList()) {
                SaveFileObject(
                    fileID = it.fileID,
                    fileName = it.fileName,
                    fileType = it.fileType,
                    fileSize = it.fileSize,
                    taskID = taskID,
                    masterID = masterID,
                    masterType = masterType,
                    state = ModelSateEnum.Insert.code
                )
            }
        }
    }
}
