/*
 * Holds a user's option values that Gson reads from JSON, with each property taken from its
 * capitalized key and left null when that key is absent.
 */
package vn.cyretro.task.gso.entity.login

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserOptions(
    @SerializedName("Background") val background: String? = null,
    @SerializedName("Widget") val widget: String? = null,
    @SerializedName("IsUsed") val isUsed: String? = null,
    @SerializedName("IsShowQuotations") val isShowQuotations: Boolean? = null,
    @SerializedName("MobileWidget") var MobileWidget: String? = null
)
