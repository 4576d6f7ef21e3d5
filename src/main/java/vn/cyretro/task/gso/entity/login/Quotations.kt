/*
 * One quotation read by Gson from the "Author" and "QuotationsText" keys; a field stays null if
 * its key is missing.
 */
package vn.cyretro.task.gso.entity.login

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Quotations (
@SerializedName("Author") val author : String? = null,
@SerializedName("QuotationsText") val quotationsText : String? = null
)
