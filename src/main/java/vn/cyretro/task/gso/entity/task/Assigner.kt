package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

import vn.cyretro.task.gso.customview.recyclerviews.Model

class Assigner(
    @SerializedName("JobPositionName") var JobPositionName: String? = null,
    @SerializedName("OrganizationUnitName") var OrganizationUnitName: String? = null,
    var AuthorizedPersonID: Int? = null,
    var CreateUserID: String? = null,
    var CreateUserName: String? =null,
    var UserID: String? = null,
    var FullName: String? = null,
    var Email: String? = null,
    var ProjectID: String? = null,
    var Project: String? = null,
    var IsSelectAllProject: Any? = null,
    var DepartmentID: String? = null,
    var Department: String? = null,
    var CreateUserEmail: String? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null,
    var State: Int? = null,
    var OldData: String? = null,
    var PassWarningCode: String? = null,
): Model() {
    @Transient
    var isUseJobPositionNameToDisplay: Boolean= true
    var isSelect: Boolean = false
}
