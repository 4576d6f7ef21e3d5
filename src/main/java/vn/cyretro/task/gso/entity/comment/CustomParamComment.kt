/*
 * Custom filter nested in comment queries; ParentComment defaults to 0 and has no SerializedName.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

class CustomParamComment(
    @SerializedName("TaskID") var taskID: Int? = null,
    var ParentComment: Int? = 0
)
