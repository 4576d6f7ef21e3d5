/*
 * Carries one search value, which Gson reads and writes under the key "SearchValue".
 */
package vn.cyretro.task.gso.entity.calendar

import com.google.gson.annotations.SerializedName

data class QuickSearch(
    @SerializedName("SearchValue") var searchValue: String? = ""
)
