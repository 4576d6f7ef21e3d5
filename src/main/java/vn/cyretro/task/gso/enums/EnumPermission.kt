/*
 * Permission names; ALL_PERMISSION joins the other two names with a semicolon.
 */
package vn.cyretro.task.gso.enums

enum class EnumPermission(val permissionName: String) {
    TASK_GOV("TASKGOV"),
    CONTACT("CONTACT"),
    ALL_PERMISSION("TASKGOV;CONTACT")
}
