/*
 * Gson target for a task-list reply: Data carries one page of TaskDetailEntity items in PageData
 * and the overall count in Total.
 */
package vn.cyretro.task.gso.entity.list

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import vn.cyretro.task.gso.base.model.BaseResponse
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class ListTaskResponse : BaseResponse() {

    @SerializedName("Data") var data: ListTaskData? = null

    /**
     * Both fields stay null when the reply omits them, so check them before use.
     */
    class ListTaskData {
        @SerializedName("PageData") var pageData: ArrayList<TaskDetailEntity>? = null
        @SerializedName("Total") var total: Int? = null
    }


}
