package vn.cyretro.task.gso.entity.list

import java.util.ArrayList

import vn.cyretro.task.gso.base.model.BaseResponse
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class ListTaskResponse : BaseResponse() {

    var Data: ListTaskData? = null

    class ListTaskData {
        var PageData: ArrayList<TaskDetailEntity>? = null
        var Total: Int? = null
    }


}
