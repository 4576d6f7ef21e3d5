package vn.cyretro.task.gso.entity.clonetask

data class CloneTaskEntity(
    var Key: String? = null,
    var Text: String? = null,
    var isSelect: Boolean = false
)
