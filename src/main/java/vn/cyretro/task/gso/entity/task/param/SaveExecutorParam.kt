package vn.cyretro.task.gso.entity.task.param

data class SaveExecutorParam(
    var TaskID: Int? = null,
    var UserID: String? = null,
    var ExecuteIsUnit: Boolean = false
)
