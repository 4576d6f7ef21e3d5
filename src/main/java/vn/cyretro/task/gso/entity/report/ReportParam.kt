package vn.cyretro.task.gso.entity.report

import com.google.gson.annotations.SerializedName

data class ReportParam(
    /**
     * Từ ngày
     */
    @SerializedName("FromDate") var fromDate: String? = null,

    /**
     * Id đơn vị
     */
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int?= null,

    /**
     * User role
     */
    var Role: Int?= null,

    /**
     * Từ khoá tìm kiếm
     */
    var SearchValue: String? = null,

    /**
     * Tupe task
     */
    @SerializedName("TaskType") var taskType: Int?= null,

    /**
     * Task From Type
     */
    @SerializedName("TaskFromType") var taskFromType: Int = 0,

    /**
     * Đến ngày
     */
    @SerializedName("ToDate") var toDate: String? = null,
)
