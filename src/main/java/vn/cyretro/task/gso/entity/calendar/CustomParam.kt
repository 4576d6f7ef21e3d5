/*
 * Holds an optional date range as FromDate and ToDate strings.
 */
package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

data class CustomParam(
    @SerializedName("FromDate") var fromDate:String? = null,
    @SerializedName("ToDate") var toDate:String? = null
)
