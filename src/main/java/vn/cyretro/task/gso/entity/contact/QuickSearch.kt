package vn.cyretro.task.gso.entity.contact

data class QuickSearch (
    var SearchValue: String,
    var Columns: ArrayList<String> = arrayListOf(
    "FullName",
    "EmployeeCode",
    "JobPositionName",
    "OrganizationUnitName",
    "Mobile",
    "WorkPhone",
    "Email",
    "GenderName",
    "BirthDay",
    "Address"
))
