package vn.cyretro.task.gso.entity.comment

class CustomParamComment(
    var TaskID: Int? = null,
    var ParentComment: Int? = 0
)
