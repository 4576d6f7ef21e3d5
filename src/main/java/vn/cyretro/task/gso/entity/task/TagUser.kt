package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * Người được nhắc tới.
 */
class TagUser(
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("Email") var email: String? = null,
    @SerializedName("FullName") var fullName: String? = null
)
