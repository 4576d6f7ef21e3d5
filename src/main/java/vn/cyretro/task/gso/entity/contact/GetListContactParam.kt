package vn.cyretro.task.gso.entity.contact

data class GetListContactParam (
    var PageIndex: Int,
    var PageSize: Int,
    var Filter: String = "",
    var Sort: String =
        "W3sic2VsZWN0b3IiOiJMYXN0TmFtZSIsImRlc2MiOiJmYWxzZSJ9LHsic2VsZWN0b3IiOiJGaXJzdE5hbWUiLCJkZXNjIjoiZmFsc2UifV0=",
    var QuickSearch: QuickSearch,
    var CustomParam: CustomParam
)
