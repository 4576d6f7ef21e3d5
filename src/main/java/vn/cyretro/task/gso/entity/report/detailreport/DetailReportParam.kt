package vn.cyretro.task.gso.entity.report.detailreport

import com.google.gson.annotations.SerializedName

data class DetailReportParam(
    @SerializedName("CustomParam") var customParam: CustomParam? = null,

    /**
     * Số thứ tự trang
     */
    @SerializedName("PageIndex") var pageIndex: Int? = null,

    /**
     * Kích thước 1 trang
     */
    @SerializedName("PageSize") var pageSize: Int? = null,

    /**
     * Nội dung sắp xếp
     */
    var Sort: String? = null,

    /**
     * Cố dụng chức năng lọc mới
     */
    var UseSp: Boolean? = null,
)
