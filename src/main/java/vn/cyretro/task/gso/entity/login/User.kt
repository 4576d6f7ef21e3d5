/*
 * Holds a user's account, organisation, role and project fields as Gson reads them from and writes
 * them to JSON. Most properties carry a @SerializedName that maps a PascalCase key onto a
 * camelCase property. Those without one, such as LoginName or RoleCode, use the property name
 * itself as the key. All constructor parameters have defaults, so Kotlin generates a no-argument
 * constructor, and a key missing from the JSON leaves null, or false for isSelected.
 */
package vn.cyretro.task.gso.entity.login

import com.google.gson.annotations.SerializedName

/**
 * Each constructor parameter is a property, so equals, hashCode, copy and toString cover all of
 * them, mutable ones such as isSelected included. Changing a var after an instance is put in a
 * hash-based collection therefore changes its hash.
 */
data class User (
    @SerializedName("Tax")
    var tax: String? = null,
    @SerializedName("TenantName")
    var tenantName: String? = null,
    @SerializedName("JobPositionName")
    var jobPositionName: String? = null,
    @SerializedName("OrganizationUnitName")
    var organizationUnitName: String? = null,
    @SerializedName("OrganizationName")
    var organizationName: String? = null,
    @SerializedName("MISACode")
    val mISACode: String? = null,
    @SerializedName("UserOptions")
    var userOptions: ArrayList<UserOptions>? = null,
    @SerializedName("JobTitleName")
    var jobTitleName: String? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("UserName")
    val userName: String? = null,
    @SerializedName("Email")
    var email: String? = null,
    @SerializedName("Quotations")
    val quotations: Quotations? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("Applications")
    val applications: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("MISAIDEmail")
    var MISAIDEmail: String? = null,
    @SerializedName("MISAID")
    var misaid: String? = null,
    @SerializedName("TenantCode")
    val tenantCode: String? = null,
    @SerializedName("OrganizationUnitID")
    val organizationUnitID: String? = null,
    @SerializedName("Mobile")
    val mobile: String? = null,
    @SerializedName("AuthorizedPerson")
    var authorizedPerson: ArrayList<AuthorizedPersonEntity>? = null,

    @SerializedName("Password") var password: String? = null,
    var LoginName: String? = null,
    var isSelected: Boolean = false,
    var RoleCode: String? = null,
    var AvatarLink: String? = null,
    var IsAdmin: Boolean? = null,
    @SerializedName("RoleType") var roleType: Int? = null,
    @SerializedName("State") var state: Int? = null,
    var OldRoleName: String? = null,
    var PrivateProject: PrivateProject? = null,
    @SerializedName("AvatarColor")
    var avatarColor: String? = null,
    @SerializedName("PassWarningCode")
    val passWarningCode: Any? = null,
    @SerializedName("ProjectName")
    var projectName: String? = null,
    @SerializedName("ProjectUserID")
    var projectUserID: Int? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,
    @SerializedName("OldData")
    var oldData: Any? = null,
    @SerializedName("IsInvolved")
    var isInvolved: Boolean? = null,
    @SerializedName("RoleID")
    var roleID: String? = null,
    @SerializedName("Avatar")
    var avatar: String? = null,
    @SerializedName("RoleName")
    var roleName: String? = null,
    @SerializedName("EditVersion")
    var editVersion: String? = null,
    @SerializedName("OldRoleType")
    var oldRoleType: Int? = null,
    @SerializedName("CreatedBy")
    var createdBy: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("ModifiedDate")
    var modifiedDate: String? = null,
    @SerializedName("IsUserManagement")
    var isUserManagement: Boolean? = null,
    @SerializedName("IsSettingSchedule")
    var isSettingSchedule: Boolean? = null,
    @SerializedName("ModifiedBy")
    var modifiedBy: String? = null,
){
    // This property is declared in the body rather than the constructor, so equals, hashCode, copy
    // and toString leave it out, and a copy starts at true again. The JVM transient modifier also
    // makes Gson skip it under its default exclusions, so it is never read from or written to
    // JSON, and an instance built by Gson starts at true.
    @Transient
    var isUseJobPositionNameToDisplay:Boolean = true
}
