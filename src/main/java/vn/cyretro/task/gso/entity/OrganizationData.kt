/*
 * Gson model of a paged response: one page of organization entities plus the Total count.
 */
package vn.cyretro.task.gso.entity

import com.google.gson.annotations.SerializedName

class OrganizationData {
    @SerializedName("PageData") var pageData: ArrayList<OrganizationEntity>? = null
    @SerializedName("Total") var total: Int? = null
}
