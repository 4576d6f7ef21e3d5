/*
 * Categories that a BottomSheetModel can carry in its projectType field.
 */
package vn.cyretro.task.gso.entity

enum class ETypeCustom {
    MEMBER_ROLE,
    PROJECT_STATE,
    PROJECT_KANBAN,
}
