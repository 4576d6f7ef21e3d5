package vn.cyretro.task.gso.entity

data class CheckClientVersionParam(
    var VersionApp: Double = 0.0,
    var Platform: Int = 1,
    var Type: Int = 1
)
