/*
 * Holds TaskIDs as one string and the UseAllChild flag, defaulting to empty and false.
 */
package vn.cyretro.task.gso.entity.task

class ObjectFileConfig(
    var TaskIDs: String = "",
    var UseAllChild: Boolean = false
)
