package vn.cyretro.task.gso.entity.task.param

data class UpdateEndDateParam(
    var TaskID: Int? = null,
    var StartDate: String? = null,
    var EndDate: String? = null,
    var IsSelectStartTime: Any? = null,
    var IsSelectEndTime: Boolean? = null,
)
