/*
 * Three ordering kinds, each with a fixed integer code from 0 to 2.
 */
package vn.cyretro.task.gso.entity.report

enum class EOrderBy(val value: Int) {
    CURRENT_DEPARTMENT(0),
    USER(1),
    DEPARTMENT(2);
}
