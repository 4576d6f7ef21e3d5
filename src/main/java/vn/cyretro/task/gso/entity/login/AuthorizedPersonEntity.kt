/*
 * Holds one authorized-person record read from or written to JSON with Gson. Fields marked with
 * SerializedName map capitalized JSON keys to camelCase properties, while the unmarked ones, such
 * as AuthorizedPersonID, match JSON keys spelled exactly as the property names.
 */
package vn.cyretro.task.gso.entity.login

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor. Keys absent from the
 * JSON therefore stay null, and isItemSelected stays true. Equality also compares isItemSelected,
 * so two records differing only in selection are unequal.
 */
data class AuthorizedPersonEntity(

    var AuthorizedPersonID: Int? = null,
    @SerializedName("CreateUserID") var createUserID: String? = null,
    @SerializedName("CreateUserName") var createUserName: String? = null,
    var CreateUserEmail: String? = null,
    var CreateOrganizationUnitID: String? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("Email") var email: String? = null,
    @SerializedName("CreateJobTitleName") var createJobTitleName: String? = null,
    @SerializedName("CreateOrganizationUnitName") var createOrganizationUnitName: String? = null,
    var UserOrganizationUnitID: String? = null,
    var UserOrganizationUnitName: String? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null,
    @SerializedName("State") var state: Int? = null,
    var OldData: Any? = null,
    var PassWarningCode: Any? = null,
    var isItemSelected:Boolean = true

)
