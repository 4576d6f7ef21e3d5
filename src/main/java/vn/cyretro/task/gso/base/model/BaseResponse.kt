package vn.cyretro.task.gso.base.model

import com.google.gson.annotations.SerializedName

/**
 * Phần chung của các response từ server
 * */
open class BaseResponse {
    @SerializedName("Success")
    val success: Boolean = false

    @SerializedName("SubCode")
    val subCode: Int? = null
}
