/*
 * Carries paging and search settings that Gson serializes under PascalCase keys, with pages
 * counted from one.
 */
package vn.cyretro.task.gso.entity.member

import com.google.gson.annotations.SerializedName

data class ExecutorParam(
    var UseSp: Boolean = false,
    @SerializedName("PageSize") var pageSize: Int = SIZE,
    @SerializedName("PageIndex") var pageIndex: Int = 1,
    @SerializedName("QuickSearch") var quickSearch: QuickSearch = QuickSearch(),
    @SerializedName("CustomParam") var customParam: CustomParam = CustomParam()
) {
    companion object {
        /**
         * Default page size, used when no pageSize is given.
         */
        const val SIZE = 15;
        const val TASK_ID_DEFAULT = -1;
    }
}
