package vn.cyretro.task.gso.entity.task

/**
 * Thực thể chứa các thuộc tính cần có của một công việc cha
 */
data class TaskParent(
    /**
     * Hạn hoàn thành
     */
    var EndDate: String? = null,
    /**
     * Id người phụ trách
     */
    var OwnerID: String? = null,
    /**
     * Tên người phụ trách
     */
    var OwnerName: String? = null,
    /**
     * Chức vụ người phụ trách
     */
    var OwnerPosition: String? = null,
    /**
     * Phòng ban người phụ trách
     */
    var OwnerDepartment: String? = null,
    /**
     * Id người giao việc
     */
    var AssignerID: String? = null,
    /**
     * Tên người giao việc
     */
    var AssignerName: String? = null,
    /**
     * Phòng ban người giao việc
     */
    var AssignerDepartment: String? = null,
    /**
     * Chức vụ người giao việc
     */
    var AssignerPosition: String? = null,
    /**
     * Id người nhận việc
     */
    var ExecutorID: String? = null,
    /**
     * Id tổ chức người nhận việc
     */
    var ExecutorOrganizationUnitID: Int? = null,
    /**
     * Tên tổ chức người nhận việc
     */
    var ExecutorOrganizationUnitName: String? = null,
    /**
     * Tên người nhận việc
     */
    var ExecutorName: String? = null,
    /**
     * Chức vụ người nhận việc
     */
    var ExecutorPosition: String? = null,
    /**
     * Mô tả chung
     */
    var Combination: String? = null,
    /**
     * Trạng thái của công việc
     */
    var Status: Int? = null,
    /**
     * Tên công việc
     */
    var TaskName: String? = null,
    var ParentName: String? = null

)
