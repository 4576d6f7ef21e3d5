/*
 * Pairs a search value with a list of column names for the QuickSearch part of a contact-list
 * request.
 */
package vn.cyretro.task.gso.entity.contact

import com.google.gson.annotations.SerializedName

/**
 * Columns has no annotation, so Gson uses the key Columns. Its default holds ten fixed names, and
 * each new instance builds its own list.
 */
data class QuickSearch (
    @SerializedName("SearchValue") var searchValue: String,
    var Columns: ArrayList<String> = arrayListOf(
    "FullName",
    "EmployeeCode",
    "JobPositionName",
    "OrganizationUnitName",
    "Mobile",
    "WorkPhone",
    "Email",
    "GenderName",
    "BirthDay",
    "Address"
))
