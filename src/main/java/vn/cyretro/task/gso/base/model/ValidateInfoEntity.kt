package vn.cyretro.task.gso.base.model

data class ValidateInfoEntity(
    var ID: Int? = null,
    var Code: String? = null,
    var ErrorMessage: String? = null,
    var AdditionInfo: String? = null,
    var ValidateType: String? = null
)
