package vn.cyretro.task.gso.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * description: Tham số cho device
 */
data class DeviceParamEntity(
    @SerializedName("UserID") var userID: String? = null,
    var DeviceToken: String? = null,
    var OldDeviceTokenID: String? = null,
    var DeviceType: Int = 1,
    var AppType: Int = 1,
    @SerializedName("TenantID") var tenantID: String? = null
)
