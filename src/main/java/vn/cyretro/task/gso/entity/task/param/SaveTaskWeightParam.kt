package vn.cyretro.task.gso.entity.task.param

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

data class SaveTaskWeightParam(
    var TaskID: Int? = null,
    var IsUpdateProcessByChild: Boolean? = null,
    var TaskChilds: ArrayList<TaskDetailEntity>? = null
)
