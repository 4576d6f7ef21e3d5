package vn.cyretro.task.gso.entity.member

import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient
import vn.cyretro.task.gso.customview.recyclerviews.Model

class Member(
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

    override val type: Int = EMemberType.MEMBER_ITEM.code,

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
) : Model(type) {
    var isSelect: Boolean = false

    var isUnAssignMember: Boolean = false

    // Moving the start keeps the covered length, so the end follows it
    var StartPosition = 0
        set(value) {
            field = value
            EndPosition = value + Lenght - 1
        }

    var EndPosition = 0
        private set

    var Lenght = 0
        set(value) {
            field = value
            EndPosition = StartPosition + value - 1
        }

    @Transient
    var isUseJobPositionNameToDisplay = true
}
