/*
 * Holds the Gson quick-search parameters: the columns to match, which default to GroupName and
 * Description, and the search text.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

class GroupsQuickSearch(
    var Columns: List<String> = listOf("GroupName", "Description"),
    @SerializedName("SearchValue") var searchValue: String = ""
)
