/*
 * Carries the Roles string, which Gson matches by the exact field name.
 */
package vn.cyretro.task.gso.entity.other

data class PermissionEntity(
    var Roles: String
)
