/*
 * Menu entry model whose Gson names are capitalized (Icon, Text, ID, IsSelect), with every field
 * nullable.
 */
package vn.cyretro.task.gso.entity

import com.google.gson.annotations.SerializedName

data class MoreModel(
    @SerializedName("Icon") var icon: Int? = null,
    @SerializedName("Text") var text: String? = null,
    @SerializedName("ID") var id: Int? = null,
    @SerializedName("IsSelect") var isSelect:Boolean ? =null
)
