/*
 * Holds one task activity log entry, which may also carry comment data, filled by Gson from the
 * JSON keys in the annotations or, for unannotated properties, from the property names.
 * Attachments arrive two ways: listAttachment comes straight from a JSON array, while attachments
 * is a JSON string that attachFiles parses lazily into FileModel objects. RawData is also a JSON
 * string, turned into a RawDataLog by mRawDataLog.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.entity.files.FileEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.SaveFileObject
import vn.cyretro.task.gso.entity.task.TagUser
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Every constructor property defaults to null, so a JSON key that is absent leaves its property
 * null.
 */
class TaskActivityLogEntity(
    @SerializedName("Action") var action: String? = null,
    @SerializedName("ActionType") var actionType: Int? = null,
    @SerializedName("LogText") var logText: String? = null,
    @SerializedName("LogTime") var logTime: String? = null,
    var ModelID: Int? = null,
    var ModelName: String? = null,
    var RawData: String? = null,
    var TaskLogID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("MISAID") var misaid: String? = null,
    @SerializedName("UserName") var userName: String? = null,

    /*
    Thông tin của comment
     */
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("CommentContent") var commentContent: String? = null,
    @SerializedName("ListTagUsers") var listTagUsers: String? = null,
    @SerializedName("CommentTime") var commentTime: String? = null,
    @SerializedName("Attachments") var attachments: String? = null,
    @SerializedName("TaskCommentID") var taskCommentID: Int? = null,
    @SerializedName("ParentCommentID") var parentCommentID: Int? = null
) : Model() {
    @SerializedName("ListAttachment") var listAttachment: ArrayList<FileEntity>? = null

    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        get() {
            if (field == null) {
                // Malformed JSON throws and the catch turns it into null. A null attachments
                // string also makes fromJson return null.
                field = try {
                    (Gson().fromJson(attachments, AttachFilesType().type) as ArrayList<FileEntity>?)?.mapTo(ArrayList()) {
                        // fileExtension takes the entity's fileType, and all entity fields are
                        // copied again into saveFileObject.
                        FileModel(
                            fileName = it?.fileName,
                            fileId = it?.fileID,
                            userID = it?.userID,
                            fileExtension = it?.fileType,
                            ).apply { saveFileObject = SaveFileObject(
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
                            )                            }
                    }
                } catch (e: Exception) {
                    null
                }
                // Both null cases end here, so after the first read the getter returns an empty
                // list, never null.
                if (field == null) field = ArrayList()
            }
            return field
        }

    var mRawDataLog: RawDataLog? = null
        get() {
            // The result is not cached: each read parses RawData again. Null or empty RawData
            // returns null without calling the parser.
            return if (RawData.isNullOrEmpty()) {
                null
            } else {
                return GovCommon.convertJsonToObject(RawData ?: "", RawDataLog::class.java)
            }
        }

    var listParentComment: ArrayList<TaskActivityLogEntity> = ArrayList()
    var mListTagUsers: ArrayList<TagUser> = ArrayList()

    /**
     * Subclassing TypeToken keeps the ArrayList<FileEntity> element type at runtime, so Gson
     * builds FileEntity items rather than generic maps.
     */
    private class AttachFilesType : TypeToken<ArrayList<FileEntity>>()
}
