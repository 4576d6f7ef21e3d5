/*
 * Version-check request; Gson writes its fields as VersionApp, Platform and Type.
 */
package vn.cyretro.task.gso.entity

import com.google.gson.annotations.SerializedName

data class CheckClientVersionParam(
    var VersionApp: Double = 0.0,
    var Platform: Int = 1,
    @SerializedName("Type") var type: Int = 1
)
