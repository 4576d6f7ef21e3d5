package vn.cyretro.task.gso.entity.report.detailreport

data class DetailReportParam(
    var CustomParam: CustomParam? = null,

    /**
     * Số thứ tự trang
     */
    var PageIndex: Int? = null,

    /**
     * Kích thước 1 trang
     */
    var PageSize: Int? = null,

    /**
     * Nội dung sắp xếp
     */
    var Sort: String? = null,

    /**
     * Cố dụng chức năng lọc mới
     */
    var UseSp: Boolean? = null,
)
