package vn.cyretro.task.gso.base.model

import com.google.gson.annotations.SerializedName

/**
 * Dữ liệu phân trang của api
 * @param T kiểu của một phần tử
 * */
class BaseListResponse<T> {
    @SerializedName("PageData")
    val pageData: ArrayList<T>? = null

    @SerializedName("Data")
    val data: ArrayList<T>? = null

    @SerializedName("Total")
    val total: Int? = null
}
