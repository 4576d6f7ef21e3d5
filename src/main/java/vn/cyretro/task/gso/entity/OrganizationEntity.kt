package vn.cyretro.task.gso.entity

data class OrganizationEntity(
    var OrganizationUnitID: Int = 0,
    var OrganizationUnitCode: String? = null,
    var OrganizationUnitName: String? = null,
    var MISACode: String? = null,
    var ParentID: Int? = null,
    var ParentName: String? = null,
    var Address: String? = null,
    var IsParent: Any? = null,
    var UserID: String? = null,
    var FullName: String? = null,
    var JobTitleName: String? = null,
    var JobTitleID: Int? = null,
    var selected : Boolean = false
){
     // IsParent may arrive as an Int, a Boolean or a Double depending on the source
     fun isParent(): Boolean{
         return IsParent == 1 || IsParent == true || IsParent == 1.0
     }
}
