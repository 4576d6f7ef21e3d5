/*
 * Carries a key and text read by Gson from "Key" and "Text", plus a selection flag that defaults
 * to false.
 */
package vn.cyretro.task.gso.entity.clonetask

import com.google.gson.annotations.SerializedName

data class CloneTaskEntity(
    @SerializedName("Key") var key: String? = null,
    @SerializedName("Text") var text: String? = null,
    var isSelect: Boolean = false
)
