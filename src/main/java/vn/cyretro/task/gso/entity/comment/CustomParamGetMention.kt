/*
 * Carries the task ID nested as CustomParam in ParamGetMentionUser requests.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

class CustomParamGetMention(
    @SerializedName("TaskID") var taskID: Int? = null
)
