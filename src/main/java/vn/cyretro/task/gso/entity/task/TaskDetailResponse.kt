package vn.cyretro.task.gso.entity.task

data class TaskDetailResponse(
    var TaskParent: TaskParent? = null,
    var Task: TaskDetailEntity? = null
)
