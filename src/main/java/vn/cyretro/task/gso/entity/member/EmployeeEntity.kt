/*
 * Holds one employee record read from JSON by Gson, plus a start position and length pair whose
 * inclusive end index is derived from them.
 */
package vn.cyretro.task.gso.entity.member

import com.google.gson.annotations.SerializedName

import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.enums.ModelSateEnum

/**
 * Only constructor properties take part in the generated equals, hashCode and copy, so the
 * position fields below are ignored there; properties without SerializedName use their exact names
 * as JSON keys.
 */
data class EmployeeEntity (
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("MISAID") var misaid: String? = null,
    @SerializedName("FullName") var fullName : String? = null,
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,
    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    @SerializedName("JobTitleID") var jobTitleID: Int? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    @SerializedName("Email") var email: String? = null,
    var CombinationID: Int? = null,
    @SerializedName("Selected") var selected: Boolean = true,
    @SerializedName("State") var state: Int? = ModelSateEnum.None.code,
    @SerializedName("TaskID") var taskID : Int? = null,
    var isItemSelected : Boolean = false,
    var GroupDetailID: Int? = null,
    @SerializedName("GroupID") var groupID: Int? = null,
    var OrganizationUnitUserID: Int? = null,
    var OrganizationUnitUserName : String?= null,
    var GroupDetailType : Int? = null,
    @SerializedName("GroupName") var groupName :  String? = null,
    var IsOrganization : Any? = null,
    var CreatedBy : String ? = null,
    @SerializedName("CreatedDate") var createdDate : String ? = null,
    @SerializedName("ModifiedDate") var modifiedDate : String? = null,
    var ModifiedBy : String? = null,
    @SerializedName("EditVersion") var editVersion : String? = null,

): Model(){

    /**
     * Gson fills fields by reflection, so these setters run only when Kotlin code assigns the
     * property.
     */
    @SerializedName("Lenght") var lenght : Int = 0
        set(value) {
            field= value
            this.EndPosition= startPosition+value-1
        }
    @SerializedName("StartPosition") var startPosition : Int = 0
        set(value) {
            field = value
            this.EndPosition = value+lenght-1
        }
    var EndPosition : Int = 0
        get() = startPosition + lenght - 1
        private set
}
