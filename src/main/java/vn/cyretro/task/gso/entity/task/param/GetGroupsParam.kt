/*
 * Holds paging, quick search, filter, sort and column settings for a group list request. Gson
 * writes annotated properties under their capitalized names and the rest under their own names.
 * The filter default reads the cached user ID each time an instance is built.
 */
package vn.cyretro.task.gso.entity.task.param

import com.google.gson.annotations.SerializedName

import android.util.Base64
import vn.cyretro.task.gso.utils.GovCommon

data class GetGroupsParam(
    var UseSp: Boolean = false,
    @SerializedName("QuickSearch") var quickSearch: GroupsQuickSearch = GroupsQuickSearch(),
    @SerializedName("CustomParam") var customParam: String = "",
    @SerializedName("PageIndex") var pageIndex: Int = 1,
    @SerializedName("PageSize") var pageSize: Int = SIZE,
    // Base64-encoded filter limiting results to groups owned by the cached user
    @SerializedName("Filter") var filter: String = Base64.encodeToString(
        "[\"OwnerID\",\"=\",\"${GovCommon.cacheUser.userID ?: ""}\"]".toByteArray(),
        Base64.DEFAULT
    ),
    var Sort: String = "W3sic2VsZWN0b3IiOiJNb2RpZmllZERhdGUiLCJkZXNjIjoidHJ1ZSJ9XQ==",
    var Columns: String = "GroupName,GroupID,Description,TotalMember,CreatedDate"
) {
    companion object {
        /**
         * Default for pageSize, so a request asks for 15 groups unless changed.
         */
        const val SIZE = 15
    }
}
