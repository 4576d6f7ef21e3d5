/*
 * Holds a parsed upload-file response: Gson fills each property from the JSON key named in its
 * annotation, and the uploaded file entries arrive in data.
 */
package vn.com.cyretro.tms.entity.uploadfile

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.gso.entity.task.DataUploadFileEntity

/**
 * Every property is nullable with a null default, so callers must null-check even success and
 * code.
 */
data class ResponseUploadFile(
    @SerializedName("SystemMessage") val systemMessage: Any? = null,
    @SerializedName("GetLastData") val getLastData: Boolean? = null,
    @SerializedName("UserMessage") val userMessage: Any? = null,
    @SerializedName("Data") val data: List<DataUploadFileEntity>? = null,
    @SerializedName("ValidateInfo") val validateInfo: List<Any>? = null,
    @SerializedName("SubCode") val subCode: Int? = null,
    @SerializedName("ServerTime") val serverTime: String? = null,
    @SerializedName("Code") val code: Int? = null,
    @SerializedName("Success") val success: Boolean? = null
)
