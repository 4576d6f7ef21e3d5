package vn.cyretro.task.gso.entity.report

data class ReportParam(
    /**
     * Từ ngày
     */
    var FromDate: String? = null,

    /**
     * Id đơn vị
     */
    var OrganizationUnitID: Int?= null,

    /**
     * User role
     */
    var Role: Int?= null,

    /**
     * Từ khoá tìm kiếm
     */
    var Searchvarue: String? = null,

    /**
     * Tupe task
     */
    var TaskType: Int?= null,

    /**
     * Task From Type
     */
    var TaskFromType: Int = 0,

    /**
     * Đến ngày
     */
    var ToDate: String? = null,
)
