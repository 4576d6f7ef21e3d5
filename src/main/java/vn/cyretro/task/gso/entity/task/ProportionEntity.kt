package vn.cyretro.task.gso.entity.task

/**
 *@Des tỉ lệ hoàn thành
 */
data class ProportionEntity(

    var Data: ArrayList<TaskDetailEntity>? = null
)
