/*
 * Holds a notification list that Gson fills from JSON, reading the list from the "Data" key.
 */
package vn.cyretro.task.gso.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * NumberDisplay starts as null and data starts as an empty list.
 */
data class ListNotificationDataEntity(
    var NumberDisplay: Int? = null,
    @SerializedName("Data") var data: ArrayList<NotificationEntity>? = ArrayList<NotificationEntity>()
)
