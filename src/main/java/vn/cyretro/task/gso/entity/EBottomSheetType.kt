/*
 * Row layouts for bottom sheets, each with the Int code that BottomSheetModel.type stores.
 */
package vn.cyretro.task.gso.entity

enum class EBottomSheetType  constructor(val code: Int) {
    TEXT(0),
    TEXT_WITH_CHECK(1),

    TEXT_WITH_ICON(2),

    TEXT_ICON_CHECK(3),

    TEXT_WITH_DESC(4),

    TWO_TEXT_AVATAR(5),

    ICON_TEXT_TEXT(6)
}
