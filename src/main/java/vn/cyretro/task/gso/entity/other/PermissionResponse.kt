package vn.cyretro.task.gso.entity.other

data class PermissionResponse(
    var Permission: PermissionEntity? = null
)
