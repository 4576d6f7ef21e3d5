/*
 * Paged comment query that by default asks for page 1, two items per page, with an empty filter.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

class ParamGetComment(
    @SerializedName("PageIndex") var pageIndex: Int = 1,
    @SerializedName("PageSize") var pageSize: Int = 2,
    @SerializedName("CustomParam") var customParam: CustomParamComment? = null,
    @SerializedName("Filter") var filter: String = "",
    var Sort: String = "W3sic2VsZWN0b3IiOiJDb21tZW50VGltZSIsImRlc2MiOnRydWV9XQ==",
    @SerializedName("TaskID") var taskID: Int? = null
)
