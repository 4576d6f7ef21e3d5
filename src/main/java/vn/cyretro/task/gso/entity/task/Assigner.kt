/*
 * Represents a person record mapped by Gson from keys such as UserID, FullName and
 * JobPositionName, and extends Model so it can be handled as that type. Two client-side flags sit
 * in the class body rather than the constructor.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

import vn.cyretro.task.gso.customview.recyclerviews.Model

class Assigner(
    @SerializedName("JobPositionName") var jobPositionName: String? = null,
    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    var AuthorizedPersonID: Int? = null,
    @SerializedName("CreateUserID") var createUserID: String? = null,
    @SerializedName("CreateUserName") var createUserName: String? =null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("Email") var email: String? = null,
    var ProjectID: String? = null,
    var Project: String? = null,
    var IsSelectAllProject: Any? = null,
    var DepartmentID: String? = null,
    var Department: String? = null,
    var CreateUserEmail: String? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null,
    @SerializedName("State") var state: Int? = null,
    var OldData: String? = null,
    var PassWarningCode: String? = null,
): Model() {
    @Transient
    var isUseJobPositionNameToDisplay: Boolean= true
    /**
     * Unlike the flag above it, this one is not transient, so Gson includes it under the key
     * "isSelect".
     */
    var isSelect: Boolean = false
}
