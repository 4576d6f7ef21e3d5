package vn.cyretro.task.gso.entity

data class MoreModel(
    var Icon: Int? = null,
    var Text: String? = null,
    var ID: Int? = null,
    var IsSelect:Boolean ? =null
)
