package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * nhóm người dùng (chọn người thực hiện theo nhóm)
 */
class GroupEntity(
    @SerializedName("GroupID") var groupID: Int? = null,
    @SerializedName("GroupName") var groupName: String? = null,
    @SerializedName("Description") var description: String? = null,
    @SerializedName("TotalMember") var totalMember: Int? = null
) {
    // đang được chọn trên danh sách
    var isItemSelected: Boolean = false
}
