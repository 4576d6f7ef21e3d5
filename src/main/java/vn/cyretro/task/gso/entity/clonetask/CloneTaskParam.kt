package vn.cyretro.task.gso.entity.clonetask

data class CloneTaskParam(
    var DuplicateAssignerID: String? = null,
    var DuplicateAssignerName: String? = null,
    var DuplicateAssignerOrganization: String? = null,
    var DuplicateAssignerPosition: String? = null,
    var DuplicateTaskName: String? = null,
    var IsCreateNew: Boolean? = null,
    var IsDuplicateAttachment: Boolean? = null,
    var IsDuplicateCombination: Boolean? = null,
    var IsDuplicateDescription: Boolean? = null,
    var IsDuplicateEndDate: Boolean? = null,
    var IsDuplicateExecutor: Boolean? = null,
    var IsDuplicatePriority: Boolean? = null,
    var IsDuplicateStartDate: Boolean? = null,
    var IsDuplicateTaskChild: Boolean? = null,
    var TaskID: Int? = null,
    var AuthorizedIDs: String? = null
)
