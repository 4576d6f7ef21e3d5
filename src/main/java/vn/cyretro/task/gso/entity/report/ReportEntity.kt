/*
 * Describes one report row: task counts by completion state and lateness for a named user or
 * organization unit, plus ordering and chart flags.
 */
package vn.cyretro.task.gso.entity.report

import com.google.gson.annotations.SerializedName

data class ReportEntity(
    @SerializedName("Complete") var complete: Int? = null,

    @SerializedName("CompletionLate") var completionLate: Int? = null,

    @SerializedName("InComplete") var inComplete: Int? = null,

    @SerializedName("InCompleteLate") var inCompleteLate: Int? = null,

    @SerializedName("Name") var name: String? = null,

    @SerializedName("NotCompleted") var notCompleted: Int? = null,

    @SerializedName("OrderBy") var orderBy: Int? = null,

    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,

    var STT: Int? = null,

    @SerializedName("Total") var total: Int? = null,

    @SerializedName("UserID") var userID: String? = null,

    @SerializedName("IsShowChart") var isShowChart: Boolean? = false,
)
