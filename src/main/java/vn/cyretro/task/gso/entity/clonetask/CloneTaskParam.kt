/*
 * Holds the options for duplicating one task, which Gson maps to and from JSON under the
 * PascalCase keys in each @SerializedName. It carries the source task's ID, the name for the copy,
 * the new assigner's ID, name, organization and position, and one Boolean flag per part of the
 * task that may be copied. Every property is a nullable var that defaults to null, so callers can
 * build an empty instance and fill in only the fields they need.
 */
package vn.cyretro.task.gso.entity.clonetask

import com.google.gson.annotations.SerializedName

data class CloneTaskParam(
    @SerializedName("DuplicateAssignerID") var duplicateAssignerID: String? = null,
    @SerializedName("DuplicateAssignerName") var duplicateAssignerName: String? = null,
    @SerializedName("DuplicateAssignerOrganization") var duplicateAssignerOrganization: String? = null,
    @SerializedName("DuplicateAssignerPosition") var duplicateAssignerPosition: String? = null,
    @SerializedName("DuplicateTaskName") var duplicateTaskName: String? = null,
    @SerializedName("IsCreateNew") var isCreateNew: Boolean? = null,
    @SerializedName("IsDuplicateAttachment") var isDuplicateAttachment: Boolean? = null,
    @SerializedName("IsDuplicateCombination") var isDuplicateCombination: Boolean? = null,
    @SerializedName("IsDuplicateDescription") var isDuplicateDescription: Boolean? = null,
    @SerializedName("IsDuplicateEndDate") var isDuplicateEndDate: Boolean? = null,
    @SerializedName("IsDuplicateExecutor") var isDuplicateExecutor: Boolean? = null,
    @SerializedName("IsDuplicatePriority") var isDuplicatePriority: Boolean? = null,
    @SerializedName("IsDuplicateStartDate") var isDuplicateStartDate: Boolean? = null,
    @SerializedName("IsDuplicateTaskChild") var isDuplicateTaskChild: Boolean? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("AuthorizedIDs") var authorizedIDs: String? = null
)
