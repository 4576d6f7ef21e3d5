package vn.cyretro.task.gso.entity.login

data class AuthorizedPersonEntity(

    var AuthorizedPersonID: Int? = null,
    var CreateUserID: String? = null,
    var CreateUserName: String? = null,
    var CreateUserEmail: String? = null,
    var CreateOrganizationUnitID: String? = null,
    var UserID: String? = null,
    var FullName: String? = null,
    var Email: String? = null,
    var CreateJobTitleName: String? = null,
    var CreateOrganizationUnitName: String? = null,
    var UserOrganizationUnitID: String? = null,
    var UserOrganizationUnitName: String? = null,
    var JobTitleName: String? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null,
    var State: Int? = null,
    var OldData: Any? = null,
    var PassWarningCode: Any? = null,
    var isItemSelected:Boolean = true

)
