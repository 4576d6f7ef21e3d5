/*
 * Holds one validation record for Gson, mapping JSON keys ID and Code onto id and code, with every
 * field nullable.
 */
package vn.cyretro.task.gso.base.model

import com.google.gson.annotations.SerializedName

data class ValidateInfoEntity(
    @SerializedName("ID") var id: Int? = null,
    @SerializedName("Code") var code: String? = null,
    var ErrorMessage: String? = null,
    var AdditionInfo: String? = null,
    var ValidateType: String? = null
)
