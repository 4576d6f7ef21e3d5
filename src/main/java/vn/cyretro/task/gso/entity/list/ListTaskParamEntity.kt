package vn.cyretro.task.gso.entity.list

data class ListTaskParamEntity(

    var PageSize: Int = 30,

    var PageIndex: Int = 1,

    var OrganizationUnitID: Int? = null,
    /**
     * Trạng thái công việc
     */
    var Status: Int? = null,
    /**
     * Loại công việc
     */
    var TaskType: Int? = null,

    var RoleType: Int? = null,

    var EndDateType: Int? = null,
    var FromEndDate: String? = null,
    var ToEndDate: String? = null,

    var StartDateType: Int? = null,
    var FromStartDate: String? = null,
    var ToStartDate: String? = null,

    var ApprovalSendDateType: Int? = null,
    var FromApprovalSendDate: String? = null,
    var ToApprovalSendDate: String? = null,

    var TaskFromType: Int = 0,
    var SearchValue: String? = null,
)
