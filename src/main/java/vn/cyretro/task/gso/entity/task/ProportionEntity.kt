package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

/**
 *@Des tỉ lệ hoàn thành
 */
data class ProportionEntity(

    @SerializedName("Data") var data: ArrayList<TaskDetailEntity>? = null
)
