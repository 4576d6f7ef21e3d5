package vn.cyretro.task.gso.entity.comment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.entity.files.FileEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.SaveFileObject
import vn.cyretro.task.gso.entity.task.TagUser
import vn.cyretro.task.gso.utils.GovCommon

class TaskActivityLogEntity(
    var Action: String? = null,
    var ActionType: Int? = null,
    var LogText: String? = null,
    var LogTime: String? = null,
    var ModelID: Int? = null,
    var ModelName: String? = null,
    var RawData: String? = null,
    var TaskLogID: Int? = null,
    var UserID: String? = null,
    var MISAID: String? = null,
    var UserName: String? = null,

    /*
    Thông tin của comment
     */
    var TaskID: Int? = null,
    var FullName: String? = null,
    var State: Int? = null,
    var CommentContent: String? = null,
    var ListTagUsers: String? = null,
    var CommentTime: String? = null,
    var Attachments: String? = null,
    var TaskCommentID: Int? = null,
    var ParentCommentID: Int? = null
) : Model() {
    var ListAttachment: ArrayList<FileEntity>? = null

    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        get() {
            if (field == null) {
                field = try {
                    (Gson().fromJson(Attachments, AttachFilesType().type) as ArrayList<FileEntity>?)?.mapTo(ArrayList()) {
                        FileModel(
                            fileName = it?.fileName,
                            fileId = it?.fileID,
                            employeeId = it?.userID,
                            fileType = it?.fileType,
                            saveFileObject = SaveFileObject(
                                attachmentID = it?.attachmentID,
                                masterType = it?.masterType,
                                fileSize = it?.fileSize,
                                fileType = it?.fileType,
                                fileName = it?.fileName,
                                fullName = it?.fullName,
                                masterID = it?.masterID,
                                userID = it?.userID,
                                modifiedDate = it?.modifiedDate,
                                state = it?.state,
                                enumTypeFile = it?.enumTypeFile,
                                applicationCode = it?.applicationCode,
                                lastDownloadDate = it?.lastDownloadDate,
                                uploader = it?.uploader,
                                uploadDate = it?.uploadDate,
                                fileID = it?.fileID
                            )                            )
                    }
                } catch (e: Exception) {
                    null
                }
                if (field == null) field = ArrayList()
            }
            return field
        }

    var mRawDataLog: RawDataLog? = null
        get() {
            return if (RawData.isNullOrEmpty()) {
                null
            } else {
                return GovCommon.convertJsonToObject(RawData ?: "", RawDataLog::class.java)
            }
        }

    var listParentComment: ArrayList<TaskActivityLogEntity> = ArrayList()
    var mListTagUsers: ArrayList<TagUser> = ArrayList()

    private class AttachFilesType : TypeToken<ArrayList<FileEntity>>()
}
