package vn.cyretro.task.gso.entity.member

data class QuickSearch(
    var Columns: ArrayList<String> = arrayListOf("FullName", "JobTitleName", "OrganizationUnitName", "Email"),
    var SearchValue: String = ""
)
