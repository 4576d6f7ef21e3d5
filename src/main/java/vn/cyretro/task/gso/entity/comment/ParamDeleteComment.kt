/*
 * Request body for deleting a task comment. State defaults to ModelSateEnum.Delete's code, so an
 * instance built with only the IDs already carries the delete state.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

import vn.cyretro.task.gso.enums.ModelSateEnum

class ParamDeleteComment(
    @SerializedName("TaskCommentID") var taskCommentID: Int? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("State") var state: Int = ModelSateEnum.Delete.code,
    @SerializedName("CommentContent") var commentContent: String? = null
)
