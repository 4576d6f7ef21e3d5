package vn.cyretro.task.gso.entity.task.param

class GroupsQuickSearch(
    var Columns: List<String> = listOf("GroupName", "Description"),
    var SearchValue: String = ""
)
