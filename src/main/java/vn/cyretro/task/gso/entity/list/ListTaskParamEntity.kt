/*
 * Request body for a paged task-list query. Gson writes each property under its SerializedName
 * key, so renaming a Kotlin property keeps the JSON unchanged, while editing an annotation changes
 * the key sent. Each date kind (end, start, approval send) pairs a type code with From and To
 * strings.
 */
package vn.cyretro.task.gso.entity.list

import com.google.gson.annotations.SerializedName

/**
 * Defaults ask for page 1 of 30 items with TaskFromType 0. Every other field is null, which
 * default Gson leaves out of the JSON.
 */
data class ListTaskParamEntity(

    @SerializedName("PageSize") var pageSize: Int = 30,

    @SerializedName("PageIndex") var pageIndex: Int = 1,

    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,
    /**
     * Trạng thái công việc
     */
    @SerializedName("Status") var status: Int? = null,
    /**
     * Loại công việc
     */
    @SerializedName("TaskType") var taskType: Int? = null,

    @SerializedName("RoleType") var roleType: Int? = null,

    @SerializedName("EndDateType") var endDateType: Int? = null,
    @SerializedName("FromEndDate") var fromEndDate: String? = null,
    @SerializedName("ToEndDate") var toEndDate: String? = null,

    @SerializedName("StartDateType") var startDateType: Int? = null,
    @SerializedName("FromStartDate") var fromStartDate: String? = null,
    @SerializedName("ToStartDate") var toStartDate: String? = null,

    @SerializedName("ApprovalSendDateType") var approvalSendDateType: Int? = null,
    @SerializedName("FromApprovalSendDate") var fromApprovalSendDate: String? = null,
    @SerializedName("ToApprovalSendDate") var toApprovalSendDate: String? = null,

    @SerializedName("TaskFromType") var taskFromType: Int = 0,
    @SerializedName("SearchValue") var searchValue: String? = null,
)
