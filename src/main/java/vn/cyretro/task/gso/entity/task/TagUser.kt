package vn.cyretro.task.gso.entity.task

/**
 * Người được nhắc tới.
 */
class TagUser(
    var UserID: String? = null,
    var Email: String? = null,
    var FullName: String? = null
)
