/*
 * Builds the request body for fetching a page of contacts: paging, filter, sort, a nested
 * QuickSearch object and a nested CustomParam object, each written as a JSON object by Gson.
 */
package vn.cyretro.task.gso.entity.contact

import com.google.gson.annotations.SerializedName

/**
 * Sort has no annotation, so Gson writes it under the key Sort. Its default is a fixed encoded
 * string, sent unchanged unless a caller replaces it.
 */
data class GetListContactParam (
    @SerializedName("PageIndex") var pageIndex: Int,
    @SerializedName("PageSize") var pageSize: Int,
    @SerializedName("Filter") var filter: String = "",
    var Sort: String =
        "W3sic2VsZWN0b3IiOiJMYXN0TmFtZSIsImRlc2MiOiJmYWxzZSJ9LHsic2VsZWN0b3IiOiJGaXJzdE5hbWUiLCJkZXNjIjoiZmFsc2UifV0=",
    @SerializedName("QuickSearch") var quickSearch: QuickSearch,
    @SerializedName("CustomParam") var customParam: CustomParam
)
