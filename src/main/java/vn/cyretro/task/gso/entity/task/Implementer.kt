/*
 * Holds one person record that Gson fills from the JSON keys named in the SerializedName
 * annotations, and extends Model so it can serve as a list item. The selection flags and display
 * choice are local state set by the app, while startPosition and lenght describe a span whose
 * inclusive end is exposed as EndPosition.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.gso.customview.recyclerviews.Model

class Implementer(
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
    val type: Int? = null,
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
) : Model() {
    var isSelect: Boolean = false

    // Gson skips transient fields, so this display flag is never read from or written to JSON.
    @Transient
    var isUseJobPositionNameToDisplay: Boolean = true

    @SerializedName("StartPosition") var startPosition: Int = 0
        set(value) {
            field = value
            // Gson writes fields directly without calling setters, so the getter below recomputes
            // the end anyway; for example startPosition 4 and lenght 3 give EndPosition 6, and
            // lenght 0 gives 3, one before the start.
            EndPosition = value + lenght - 1
        }
    @SerializedName("Lenght") var lenght: Int = 0
        set(value) {
            field = value
            EndPosition = startPosition + value - 1
        }

    // Inclusive end index, derived from startPosition and lenght
    var EndPosition: Int = 0
        get() = startPosition + lenght - 1
        private set
}
