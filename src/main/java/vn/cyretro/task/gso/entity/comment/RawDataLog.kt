package vn.cyretro.task.gso.entity.comment

class RawDataLog(
    var FullName: String? = null,
    var Comment: String? = null
)
