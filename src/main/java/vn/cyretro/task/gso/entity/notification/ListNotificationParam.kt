package vn.cyretro.task.gso.entity.notification

import com.google.gson.annotations.SerializedName

data class ListNotificationParam(
    // kích thước của 1 page
    var Limit: Int = SIZE,
    var MaxDate: String,
    // mã của app
    @SerializedName("AppCode") var appCode: String = "TASKGOV",
    var IsPaging: Boolean = false,
    var NumberDisplay: Int = 0,
    // 0 là load tất cả, 2 là load các thông báo chưa đọc
    var QuickFilter: Int = ALL_NOTIFY
){
    companion object {
        // filter của notify
        // lấy tất
        var ALL_NOTIFY = 0
        // lấy chưa đọc
        var UNREAD_NOTIFY = 2
        // kích thước của 1 page
        var SIZE = 20
    }
}
