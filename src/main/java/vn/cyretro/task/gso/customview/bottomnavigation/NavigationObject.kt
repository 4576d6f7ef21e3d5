/*
 * Holds one tab's label, two image values, count and selection flag, all mutable.
 */
package vn.cyretro.task.gso.customview.bottomnavigation

class NavigationObject  constructor(
    var text: String = "",
    var imageUnSelect: Int = 0,
    var imageSelect: Int = 0,
    var count: Int = 0,
    var isSelect: Boolean = false
)
