package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.gso.customview.recyclerviews.Model

data class ISMACResponse(
    @SerializedName("NotificationID")
    var NotificationID: String? = null,
    @SerializedName("Title")
    var Title: String? = null,
    @SerializedName("Content")
    var Content: String? = null,
) : Model()
