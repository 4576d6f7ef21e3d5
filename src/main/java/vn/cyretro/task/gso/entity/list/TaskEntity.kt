/*
 * Holds one task as Gson maps it from JSON, binding each annotated property to its PascalCase key.
 * Identity, dates, executor and owner details, parent link and child counts share this one mutable
 * object, with dates kept as raw strings.
 */
package vn.cyretro.task.gso.entity.list

import com.google.gson.annotations.SerializedName

/**
 * EndDateSort, TaskCode and ApprovalStatus have no annotation, so Gson matches them by their exact
 * property names; the Any? fields take whatever JSON type arrives, numbers as Double.
 */
data class TaskEntity(
    @SerializedName("TaskID") var taskID: Int = 0,
    @SerializedName("TaskName") var taskName: String?,
    @SerializedName("Status") var status: Int = 0,
    @SerializedName("StartDate") var startDate: String?,
    var EndDateSort: String?,
    @SerializedName("EndDate") var endDate: String?,
    @SerializedName("ExecutorID") var executorID: String?,
    @SerializedName("ExecutorName") var executorName: String?,
    @SerializedName("ExecutorOrganizationUnitName") var executorOrganizationUnitName: String?,
    @SerializedName("ExecutorPosition") var executorPosition: String?,
    @SerializedName("OwnerID") var ownerID: String?,
    @SerializedName("TaskType") var taskType: Int = 0,
    @SerializedName("ParentID") var parentID: Int?,
    @SerializedName("IsSelectStartTime") var isSelectStartTime: Any?,
    @SerializedName("IsSelectEndTime") var isSelectEndTime: Any?,
    @SerializedName("Combination") var combination: Any?,
    @SerializedName("Priority") var priority: Int?,
    var TaskCode: String?,
    @SerializedName("Process") var process: Int = 0,
    @SerializedName("SendTaskDate") var sendTaskDate: String?,
    var ApprovalStatus: Int?,
    @SerializedName("TaskChildCount") var taskChildCount: Int?,
    @SerializedName("TaskChildCountCompele") var taskChildCountCompele: Int?,
    @SerializedName("IsParent") var isParent: Int = 0,
)
