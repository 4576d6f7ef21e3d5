package vn.cyretro.task.gso.entity.notification

/**
 * description: class chứa các tham số request gửi xuống để lấy nofify
 *
 */
data class GetNotificationParam (
    // userID đang login
    var userID: String? = null,
    // cần bao nhiêu item, lấy từ đâu
    var skip : Int = 0,
    var take : Int = SIZE,
    // mã app
    var appCode : String = "TASKGOV",
    var tenantID : String? = null,
    var isView : String? = null

){
    companion object {
        // kích thước mỗi trang
        var SIZE = 20
    }
}
