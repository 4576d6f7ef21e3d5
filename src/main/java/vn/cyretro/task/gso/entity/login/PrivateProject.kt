/*
 * Holds one project entry that Gson reads from JSON, with each property taken from its capitalized
 * key and left null when that key is absent.
 */
package vn.cyretro.task.gso.entity.login

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PrivateProject(
    @SerializedName("ProjectName") val projectName: String? = null,
    @SerializedName("ProjectID") val projectID: Int? = null,
    @SerializedName("Icon") val icon: String? = null,
    @SerializedName("IconColor") val iconColor: String? = null
)
