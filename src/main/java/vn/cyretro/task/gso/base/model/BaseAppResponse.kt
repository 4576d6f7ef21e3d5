package vn.cyretro.task.gso.base.model

import com.google.gson.annotations.SerializedName

/**
 * Response chung của api, dữ liệu nằm trong data
 * @param T kiểu dữ liệu trả về
 * */
class BaseAppResponse<out T> : BaseResponse() {
    @SerializedName("Data")
    val data: T? = null

    @SerializedName("UserMessage")
    val userMessage: String? = null

    @SerializedName("Code")
    val code: Int? = null
}
