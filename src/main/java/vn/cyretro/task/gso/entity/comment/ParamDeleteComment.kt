package vn.cyretro.task.gso.entity.comment

import vn.cyretro.task.gso.enums.ModelSateEnum

class ParamDeleteComment(
    var TaskCommentID: Int? = null,
    var TaskID: Int? = null,
    var State: Int = ModelSateEnum.Delete.code,
    var CommentContent: String? = null
)
