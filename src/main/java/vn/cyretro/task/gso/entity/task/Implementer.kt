package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.gso.customview.recyclerviews.Model

class Implementer(
    @SerializedName("JobPositionName")
    var JobPositionName: String? = null,
    @SerializedName("OrganizationUnitName")
    var OrganizationUnitName: String? = null,
    @SerializedName("UserID")
    var UserID: String? = null,
    @SerializedName("FullName")
    var FullName: String? = null,
    @SerializedName("Avatar")
    var Avatar: String? = null,
    @SerializedName("Email")
    var Email: String? = null,
    @SerializedName("RoleType")
    var RoleType: Int? = null,
    var RoleName: String? = null,
    var RoleID: String? = null,
    val type: Int? = null,
    @SerializedName("ProjectUserID")
    var ProjectUserID: Int? = null,
    @SerializedName("ProjectID")
    var ProjectID: Int? = null,
    @SerializedName("AvatarColor")
    var AvatarColor: String? = null,
    @SerializedName("ProjectName")
    var ProjectName: String? = null,
    @SerializedName("State")
    var State: Int? = null,
    @SerializedName("TenantID")
    var TenantID: String? = null,
    @SerializedName("CreatedDate")
    var CreatedDate: String? = null,
    @SerializedName("CreatedBy")
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate")
    var ModifiedDate: String? = null,
    @SerializedName("ModifiedBy")
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion")
    var EditVersion: String? = null,
    @SerializedName("OldData")
    var OldData: String? = null,
    @SerializedName("DepartmentUserID")
    var departmentUserID: Int? = null,
    @SerializedName("IsInvolved")
    var IsInvolved: Any? = null,
    var iconID: Int? = null,
    var TaskPeopleInvolvedID: Int? = null,
    var isCheck: Boolean? = false
) : Model() {
    var isSelect: Boolean = false

    @Transient
    var isUseJobPositionNameToDisplay: Boolean = true

    var StartPosition: Int = 0
        set(value) {
            field = value
            EndPosition = value + Lenght - 1
        }
    var Lenght: Int = 0
        set(value) {
            field = value
            EndPosition = StartPosition + value - 1
        }

    // Inclusive end index, derived from StartPosition and Lenght
    var EndPosition: Int = 0
        private set
}
