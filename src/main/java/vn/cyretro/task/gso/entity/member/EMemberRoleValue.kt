/*
 * Gives each member role a fixed integer code.
 */
package vn.cyretro.task.gso.entity.member

/**
 * The codes run from 1 to 3 in declaration order, so ADMIN is 1.
 */
enum class EMemberRoleValue(val code: Int) {
    ADMIN(1),
    MEMBER(2),
    LIMIT(3)
}
