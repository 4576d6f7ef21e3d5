/*
 * Models a project member that Gson reads from and writes to JSON, and also serves as a Model row
 * whose type defaults to the member item code. Besides the server fields, it keeps local flags for
 * selection and unassignment, and a text range whose end is computed from its start and length.
 */
package vn.cyretro.task.gso.entity.member

import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient
import vn.cyretro.task.gso.customview.recyclerviews.Model

/**
 * Properties without SerializedName, such as RoleName or iconID, use their own names as JSON keys.
 */
class Member(
    @SerializedName("JobPositionName")
    var jobPositionName: String? = null,

    @SerializedName("OrganizationUnitName")
    var organizationUnitName: String? = null,

    @SerializedName("UserID")
    var userID: String? = null,

    @SerializedName("FullName")
    var fullName: String? = null,

    @SerializedName("Avatar")
    var avatar: String? = null,

    @SerializedName("Email")
    var email: String? = null,

    @SerializedName("RoleType")
    var roleType: Int? = null,

    var RoleName: String? = null,

    var RoleID: String? = null,

    val type: Int = EMemberType.MEMBER_ITEM.code,

    @SerializedName("ProjectUserID")
    var ProjectUserID: Int? = null,

    @SerializedName("ProjectID")
    var ProjectID: Int? = null,

    @SerializedName("AvatarColor")
    var avatarColor: String? = null,

    @SerializedName("ProjectName")
    var ProjectName: String? = null,
    @SerializedName("State")
    var state: Int? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("CreatedBy")
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate")
    var modifiedDate: String? = null,
    @SerializedName("ModifiedBy")
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion")
    var editVersion: String? = null,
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
    @SerializedName("StartPosition") var startPosition = 0
        set(value) {
            field = value
            EndPosition = value + lenght - 1
        }

    // EndPosition is recomputed from startPosition and lenght on every read, so start 3 with
    // lenght 4 gives 6, and lenght 0 gives one before the start.
    var EndPosition = 0
        get() = startPosition + lenght - 1
        private set

    // This is the length of the range, and its JSON key is spelled Lenght, matching the property
    // name.
    @SerializedName("Lenght") var lenght = 0
        set(value) {
            field = value
            EndPosition = startPosition + value - 1
        }

    // Because it is transient, Gson neither reads nor writes this display flag.
    @Transient
    var isUseJobPositionNameToDisplay = true
}
