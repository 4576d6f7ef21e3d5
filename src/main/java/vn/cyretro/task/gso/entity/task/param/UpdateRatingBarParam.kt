package vn.cyretro.task.gso.entity.task.param

data class UpdateRatingBarParam(
    var TaskID: Int? = null,
    var RatingStar: Int? = null
)
