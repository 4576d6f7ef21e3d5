/*
 * Holds one notification record for Gson mapping: properties with @SerializedName take their
 * values from the capitalized JSON keys, while unannotated ones such as ModelID or taskID match
 * keys spelled exactly like the property. Every property is nullable and defaults to null, so
 * absent keys stay null.
 */
package vn.cyretro.task.gso.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * Since every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can use before filling fields.
 */
class NotificationEntity(
    @SerializedName("Id") var id:String ?=null,
    @SerializedName("NotificationID") var notificationID: Int?=null,
    var ModelID: Any?=null,
    @SerializedName("Message") var message:String?=null,
    @SerializedName("Action") var action: String?=null,
    var SubsystemCode: Any?=null,
    var IsNew:Boolean?=null,
    var NotificationLink :String?=null,
    @SerializedName("IsView") var isView:Boolean?=null,
    @SerializedName("UserID") var userID:String?=null,
    @SerializedName("FullName") var fullName:String?=null,
    var RemindDate:String?=null,
    @SerializedName("ExtraData") var extraData:ExtraDataRaw?=null,
    @SerializedName("Type") var type:Int?=null,
    @SerializedName("NotificationText") var notificationText: String?=null,
    @SerializedName("TenantID") var tenantID:String?=null,
    @SerializedName("CreatedDate") var createdDate:String?=null,
    var CreatedBy:String?=null,
    @SerializedName("ModifiedDate") var modifiedDate:String?=null,
    var ModifiedBy:String?=null,
    @SerializedName("EditVersion") var editVersion:String?=null,
    @SerializedName("State") var state:Int?=null,
    var OldData:Any?=null,
    var taskID : String?=null,
    var notificationMongoID: Int?=null,
    var PassWarningCode: Any?=null
) {
    companion object{
        /**
         * Each value equals its constant's name; the pair differs only by the _Edit suffix.
         */
        const val TasGov_Update_Working_Schedule = "TasGov_Update_Working_Schedule"
        const val TasGov_Update_Working_Schedule_Edit = "TasGov_Update_Working_Schedule_Edit"
    }
}
