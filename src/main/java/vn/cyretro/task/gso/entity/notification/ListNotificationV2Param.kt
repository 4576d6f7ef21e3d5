/*
 * Carries paging, user, tenant, app code and view-flag values for a notification list query.
 */
package vn.cyretro.task.gso.entity.notification

/**
 * take reads SIZE at construction, so reassigning SIZE changes only later defaults.
 */
data class ListNotificationV2Param(var skip:Int=0,var take: Int=SIZE,var userID:String,var appCode:String="TASKGOV",var  tenantID:String,var isView:Boolean = false) {
    companion object{
        var ALL_NOTIFY=0
        var UNREAD_NOTIFY=2
        var SIZE=20
    }
}
