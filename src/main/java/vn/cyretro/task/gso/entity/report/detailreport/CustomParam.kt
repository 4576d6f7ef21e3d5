package vn.cyretro.task.gso.entity.report.detailreport

data class CustomParam(
    /**
     * Từ ngày
     */
    var FromDate: String? = null,

    /**
     * OrganizationUnitID
     */
    var OrganizationUnitID: Int? = null,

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
    var SearchValue: String? = null,

    /**
     * Lọc theo trạng thái
     */
    var Status: Int? = null,

    /**
     * Lọc theo tuế task
     */
    var TaskType: Int? = null,

    var TaskFromType: Int?= null,

    /**
     * Đến ngầy
     */
    var ToDate: String? = null,
)
