package vn.cyretro.task.gso.entity.comment

class CustomParamGetMention(
    var TaskID: Int? = null
)
