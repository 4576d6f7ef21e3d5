package vn.cyretro.task.gso.entity.notification

/**
 * description: Tham số cho device
 */
data class DeviceParamEntity(
    var UserID: String? = null,
    var DeviceToken: String? = null,
    var OldDeviceTokenID: String? = null,
    var DeviceType: Int = 1,
    var AppType: Int = 1,
    var TenantID: String? = null
)
