package vn.cyretro.task.gso.entity.report

data class DataReportEntity(
    var CustomData: Any? = null,

    var PageData: ArrayList<ReportEntity>? = null,

    var SummaryData: Any? = null,

    var Total: Int? = null,
)
