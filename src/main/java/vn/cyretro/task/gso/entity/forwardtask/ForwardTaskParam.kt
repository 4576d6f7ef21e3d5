package vn.cyretro.task.gso.entity.forwardtask

import java.util.ArrayList

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

data class ForwardTaskParam (
    var AssignerDepartment: String? = null,
    var AssignerID: String? = null,
    var AssignerName: String? = null,
    var AssignerPosition: String? = null,
    var Combination: String? = null,
    var CombinationIDs: String? = null,
    var Description: Any? = null,
    var EndDate: String? = null,
    var ExecuteIsUnit: Boolean? = null,
    var ExecutorID: String? = null,
    var ExecutorName: String? = null,
    var ExecutorOrganizationUnitName: String? = null,
    var ExecutorPosition: String? = null,
    var IsSelectEndTime: Boolean? = null,
    var IsSelectStartTime: Boolean? = null,
    var IsShareAllFile: Boolean? = null,
    var ParentID: Int? = null,
    var ParentName: String? = null,
    var Priority: Int? = null,
    var SendTaskDate: String? = null,
    var StartDate: String? = null,
    var State: Int? = null,
    var Status: Int? = null,
    var TaskName: String? = null,
    var TaskType: Int? = null,
    var ListTaskChild: ArrayList<TaskDetailEntity>? = null,
    var Attachments: String? = null
)
