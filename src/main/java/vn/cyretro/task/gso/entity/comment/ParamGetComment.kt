package vn.cyretro.task.gso.entity.comment

class ParamGetComment(
    var PageIndex: Int = 1,
    var PageSize: Int = 2,
    var CustomParam: CustomParamComment? = null,
    var Filter: String = "",
    var Sort: String = "W3sic2VsZWN0b3IiOiJDb21tZW50VGltZSIsImRlc2MiOnRydWV9XQ==",
    var TaskID: Int? = null
)
