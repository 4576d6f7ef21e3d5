/*
 * Lists four date-selection modes as plain constants carrying no data or behavior.
 */
package vn.cyretro.task.gso.customview.calendar

enum class ESelectDateType {
    SINGLE_DATE,
    START_END_DATE,
    LIST_TASK_FILTER_CUSTOM_DATE,
    CALENDAR_DATE,
}
