/*
 * Mutable parameter holder whose fields all default to null, except appCode, which defaults to
 * "TASKGOV".
 */
package vn.cyretro.task.gso.entity.notification

data class ReadNotificationParam(
    var id: String? = null,
    var appCode: String = "TASKGOV",
    var tenantID: String? = null,
    var userID: String? = null,
    var isView: Int? = null,
)
