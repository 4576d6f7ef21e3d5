/*
 * Log page request; MaxDateTime and Pagesize go out under their own field names.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

class ParamGetLog(
    var MaxDateTime: String? = null,
    var Pagesize: Int = 2,
    @SerializedName("TaskID") var taskID: Int? = null
)
