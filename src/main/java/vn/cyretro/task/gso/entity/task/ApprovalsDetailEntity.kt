/*
 * Holds approval progress read by Gson: how many approved or rejected, the total people, and done
 * and reject flags, both defaulting to false.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

data class ApprovalsDetailEntity(
    @SerializedName("numApproveOrReject")  val numApproveOrReject: Int? = null,
    @SerializedName("isDone") val isDone: Boolean? = false,
    @SerializedName("sumPeople") val sumPeople: Int? = null,
    @SerializedName("isReject") val isReject: Boolean? = false
)
