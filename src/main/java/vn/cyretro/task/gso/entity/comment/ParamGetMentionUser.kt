package vn.cyretro.task.gso.entity.comment

class ParamGetMentionUser(
    var CustomParam: CustomParamGetMention? = null,
    var PageSize: Int = 20,
    var PageIndex: Int = 1

)
