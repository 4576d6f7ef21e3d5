/*
 * Holds the fields of a task request as a Gson-mapped data class: who assigns it, who executes it,
 * its dates, parent, priority, flags, attachments and child task entries. Each property is bound
 * to a PascalCase JSON key through @SerializedName, so renaming a Kotlin property keeps the wire
 * format, while changing an annotation string changes it. Every property is nullable and defaults
 * to null, which gives Kotlin a no-arg constructor that Gson can use.
 */
package vn.cyretro.task.gso.entity.forwardtask

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

/**
 * Description is typed Any?, so Gson reads whatever JSON it holds into its default types, such as
 * String, Double or a map. Dates and attachments stay plain strings and are not parsed here. Null
 * properties are left out of the JSON unless the Gson instance is set to serialize nulls.
 */
data class ForwardTaskParam (
    @SerializedName("AssignerDepartment") var assignerDepartment: String? = null,
    @SerializedName("AssignerID") var assignerID: String? = null,
    @SerializedName("AssignerName") var assignerName: String? = null,
    @SerializedName("AssignerPosition") var assignerPosition: String? = null,
    @SerializedName("Combination") var combination: String? = null,
    @SerializedName("CombinationIDs") var combinationIDs: String? = null,
    @SerializedName("Description") var description: Any? = null,
    @SerializedName("EndDate") var endDate: String? = null,
    @SerializedName("ExecuteIsUnit") var executeIsUnit: Boolean? = null,
    @SerializedName("ExecutorID") var executorID: String? = null,
    @SerializedName("ExecutorName") var executorName: String? = null,
    @SerializedName("ExecutorOrganizationUnitName") var executorOrganizationUnitName: String? = null,
    @SerializedName("ExecutorPosition") var executorPosition: String? = null,
    @SerializedName("IsSelectEndTime") var isSelectEndTime: Boolean? = null,
    @SerializedName("IsSelectStartTime") var isSelectStartTime: Boolean? = null,
    @SerializedName("IsShareAllFile") var isShareAllFile: Boolean? = null,
    @SerializedName("ParentID") var parentID: Int? = null,
    @SerializedName("ParentName") var parentName: String? = null,
    @SerializedName("Priority") var priority: Int? = null,
    @SerializedName("SendTaskDate") var sendTaskDate: String? = null,
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("Status") var status: Int? = null,
    @SerializedName("TaskName") var taskName: String? = null,
    @SerializedName("TaskType") var taskType: Int? = null,
    @SerializedName("ListTaskChild") var listTaskChild: ArrayList<TaskDetailEntity>? = null,
    @SerializedName("Attachments") var attachments: String? = null
)
