package vn.cyretro.task.gso.entity.member

import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.enums.ModelSateEnum

data class EmployeeEntity (
    var UserID: String? = null,
    var MISAID: String? = null,
    var FullName : String? = null,
    var OrganizationUnitID: Int? = null,
    var OrganizationUnitName: String? = null,
    var JobTitleID: Int? = null,
    var JobTitleName: String? = null,
    var Email: String? = null,
    var CombinationID: Int? = null,
    var Selected: Boolean = true,
    var State: Int? = ModelSateEnum.None.code,
    var TaskID : Int? = null,
    var isItemSelected : Boolean = false,
    var GroupDetailID: Int? = null,
    var GroupID: Int? = null,
    var OrganizationUnitUserID: Int? = null,
    var OrganizationUnitUserName : String?= null,
    var GroupDetailType : Int? = null,
    var GroupName :  String? = null,
    var IsOrganization : Any? = null,
    var CreatedBy : String ? = null,
    var CreatedDate : String ? = null,
    var ModifiedDate : String? = null,
    var ModifiedBy : String? = null,
    var EditVersion : String? = null,

): Model(){

    var Lenght : Int = 0
        set(value) {
            field= value
            this.EndPosition= StartPosition+value-1
        }
    var StartPosition : Int = 0
        set(value) {
            field = value
            this.EndPosition = value+Lenght-1
        }
    var EndPosition : Int = 0
        private set
}
