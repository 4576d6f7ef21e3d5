/*
 * Gson maps the JSON keys NotificationID, Title and Content onto these nullable notification
 * fields, which default to null.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.gso.customview.recyclerviews.Model

data class ISMACResponse(
    @SerializedName("NotificationID")
    var notificationID: String? = null,
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("Content")
    var content: String? = null,
) : Model()
