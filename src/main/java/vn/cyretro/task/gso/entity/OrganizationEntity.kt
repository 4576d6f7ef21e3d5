/*
 * Gson model for one organization unit row, holding its parent link, an assigned user and job
 * title, and a local selected flag.
 */
package vn.cyretro.task.gso.entity

import com.google.gson.annotations.SerializedName

data class OrganizationEntity(
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int = 0,
    var OrganizationUnitCode: String? = null,
    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    var MISACode: String? = null,
    @SerializedName("ParentID") var parentID: Int? = null,
    @SerializedName("ParentName") var parentName: String? = null,
    var Address: String? = null,
    @SerializedName("IsParent") var isParent: Any? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    @SerializedName("JobTitleID") var jobTitleID: Int? = null,
    var selected : Boolean = false
){
     // isParent may arrive as an Int, a Boolean or a Double depending on the source
     fun isParent(): Boolean{
         // Equality on Any compares boxed values, so 1 matches only an Int and 1.0 only a Double;
         // null, 0 or a String "1" all give false.
         return isParent == 1 || isParent == true || isParent == 1.0
     }
}
