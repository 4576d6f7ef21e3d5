/*
 * Pairs a full name with comment text, read from the FullName and Comment keys.
 */
package vn.cyretro.task.gso.entity.comment

import com.google.gson.annotations.SerializedName

class RawDataLog(
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("Comment") var comment: String? = null
)
