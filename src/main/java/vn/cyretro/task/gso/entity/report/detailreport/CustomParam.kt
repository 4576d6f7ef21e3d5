package vn.cyretro.task.gso.entity.report.detailreport

import com.google.gson.annotations.SerializedName

data class CustomParam(
    /**
     * Từ ngày
     */
    @SerializedName("FromDate") var fromDate: String? = null,

    /**
     * organizationUnitID
     */
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,

    /**
     * Loại tìm kếm phạm vi
     */
    var Role: Int? = null,

    /**
     * Tìm kiếm theo organizationunitID
     */
    var SearchOrganizationUnitID: Int? = null,

    /**
     * Tìm kiếm theo UserID
     */
    var SearchUserID: String? = null,

    /**
     * Từ khoá tìm kiếm
     */
    @SerializedName("SearchValue") var searchValue: String? = null,

    /**
     * Lọc theo trạng thái
     */
    @SerializedName("Status") var status: Int? = null,

    /**
     * Lọc theo tuế task
     */
    @SerializedName("TaskType") var taskType: Int? = null,

    @SerializedName("TaskFromType") var taskFromType: Int?= null,

    /**
     * Đến ngầy
     */
    @SerializedName("ToDate") var toDate: String? = null,
)
