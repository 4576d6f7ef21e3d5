/*
 * Wraps one report page: PageData rows, the Total count, and untyped custom and summary data.
 */
package vn.cyretro.task.gso.entity.report

import com.google.gson.annotations.SerializedName

data class DataReportEntity(
    var CustomData: Any? = null,

    @SerializedName("PageData") var pageData: ArrayList<ReportEntity>? = null,

    var SummaryData: Any? = null,

    @SerializedName("Total") var total: Int? = null,
)
