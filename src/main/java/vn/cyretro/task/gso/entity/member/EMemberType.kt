/*
 * Gives each member type a fixed integer code, either 1 or 2.
 */
package vn.cyretro.task.gso.entity.member

enum class EMemberType(val code: Int) {
    MEMBER_ITEM(1),
    MEMBER_NOTHING(2)
}
