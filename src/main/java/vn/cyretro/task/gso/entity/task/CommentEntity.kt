package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.gso.entity.files.FileEntity

/**
 * bình luận gửi lên khi lưu (TaskComment/save), lấy từ TaskActivityLogEntity
 */
data class CommentEntity(
    @SerializedName("TaskCommentID") var taskCommentID: Int? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("CommentContent") var commentContent: String? = null,
    @SerializedName("ParentCommentID") var parentCommentID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("CommentTime") var commentTime: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("ListTagUsers") var listTagUsers: String? = null,
    @SerializedName("Attachments") var attachments: String? = null,
    @SerializedName("ListAttachment") var listAttachment: ArrayList<FileEntity>? = null,
    @SerializedName("State") var state: Int? = null
)
