/*
 * Mention-user query sent by CommentModel.getMentionUsers: by default the first page of 20, with
 * the task ID nested under CustomParam.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

class ParamGetMentionUser(
    @SerializedName("CustomParam") var customParam: CustomParamGetMention? = null,
    @SerializedName("PageSize") var pageSize: Int = 20,
    @SerializedName("PageIndex") var pageIndex: Int = 1

)
