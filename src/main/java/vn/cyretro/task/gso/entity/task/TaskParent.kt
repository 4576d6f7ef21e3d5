package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * Thực thể chứa các thuộc tính cần có của một công việc cha
 */
data class TaskParent(
    /**
     * Hạn hoàn thành
     */
    @SerializedName("EndDate") var endDate: String? = null,
    /**
     * Id người phụ trách
     */
    @SerializedName("OwnerID") var ownerID: String? = null,
    /**
     * Tên người phụ trách
     */
    @SerializedName("OwnerName") var ownerName: String? = null,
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
    @SerializedName("AssignerID") var assignerID: String? = null,
    /**
     * Tên người giao việc
     */
    @SerializedName("AssignerName") var assignerName: String? = null,
    /**
     * Phòng ban người giao việc
     */
    @SerializedName("AssignerDepartment") var assignerDepartment: String? = null,
    /**
     * Chức vụ người giao việc
     */
    @SerializedName("AssignerPosition") var assignerPosition: String? = null,
    /**
     * Id người nhận việc
     */
    @SerializedName("ExecutorID") var executorID: String? = null,
    /**
     * Id tổ chức người nhận việc
     */
    var ExecutorOrganizationUnitID: Int? = null,
    /**
     * Tên tổ chức người nhận việc
     */
    @SerializedName("ExecutorOrganizationUnitName") var executorOrganizationUnitName: String? = null,
    /**
     * Tên người nhận việc
     */
    @SerializedName("ExecutorName") var executorName: String? = null,
    /**
     * Chức vụ người nhận việc
     */
    @SerializedName("ExecutorPosition") var executorPosition: String? = null,
    /**
     * Mô tả chung
     */
    @SerializedName("Combination") var combination: String? = null,
    /**
     * Trạng thái của công việc
     */
    @SerializedName("Status") var status: Int? = null,
    /**
     * Tên công việc
     */
    @SerializedName("TaskName") var taskName: String? = null,
    @SerializedName("ParentName") var parentName: String? = null

)
