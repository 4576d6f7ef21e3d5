package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 * @Des người tham gia
 */
data class PeopleInvolvedParams(
    var TaskPeopleInvolvedID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("Email") var email: String? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("TaskID") var taskID: Int? = null
)
