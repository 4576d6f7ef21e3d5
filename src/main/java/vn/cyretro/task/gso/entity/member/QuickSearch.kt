/*
 * Gson-serialized quick-search payload: a SearchValue string plus column names, defaulting to
 * four.
 */
package vn.cyretro.task.gso.entity.member

import com.google.gson.annotations.SerializedName

data class QuickSearch(
    var Columns: ArrayList<String> = arrayListOf("FullName", "JobTitleName", "OrganizationUnitName", "Email"),
    @SerializedName("SearchValue") var searchValue: String = ""
)
