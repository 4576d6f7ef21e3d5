package vn.cyretro.task.gso.entity.report

data class ReportEntity(
    var Complete: Int? = null,

    var CompletionLate: Int? = null,

    var InComplete: Int? = null,

    var InCompleteLate: Int? = null,

    var Name: String? = null,

    var NotCompleted: Int? = null,

    var OrderBy: Int? = null,

    var OrganizationUnitID: Int? = null,

    var STT: Int? = null,

    var Total: Int? = null,

    var UserID: String? = null,

    var IsShowChart: Boolean? = false,
)
