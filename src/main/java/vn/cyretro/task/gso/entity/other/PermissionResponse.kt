/*
 * Wraps the Permission JSON object; permission stays null when that key is absent.
 */
package vn.cyretro.task.gso.entity.other

import com.google.gson.annotations.SerializedName

data class PermissionResponse(
    @SerializedName("Permission") var permission: PermissionEntity? = null
)
