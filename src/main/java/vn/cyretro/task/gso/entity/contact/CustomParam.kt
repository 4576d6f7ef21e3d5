/*
 * Holds the CustomParam part of a contact-list request, which Gson writes under the annotated
 * keys.
 */
package vn.cyretro.task.gso.entity.contact

import com.google.gson.annotations.SerializedName

data class CustomParam (
    @SerializedName("OrganizationUnitID") var organizationUnitID: Int,
    @SerializedName("Status") var status: Int? = null
)
