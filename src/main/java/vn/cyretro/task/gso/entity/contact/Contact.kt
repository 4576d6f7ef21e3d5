/*
 * Holds one contact record as Gson reads it from JSON, with each annotated field bound to the
 * capitalized key named in its @SerializedName.
 */
package vn.cyretro.task.gso.entity.contact

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON leave their field null. IsFavourite has no annotation, so Gson
 * matches it by its own field name, and it stays 0 when absent.
 */
data class Contact (
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("MISAID") var misaid: String? = null,
    @SerializedName("ContactID") var contactID: String? = null,
    @SerializedName("JobPositionName") var jobPositionName: String? = null,
    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    @SerializedName("WorkPhone") var workPhone: String? = null,
    @SerializedName("Email") var email: String? = null,
    @SerializedName("Mobile") var mobile: String? = null,
    var IsFavourite: Int = 0,
    @SerializedName("BirthDay") var birthDay: String? = null
    )
