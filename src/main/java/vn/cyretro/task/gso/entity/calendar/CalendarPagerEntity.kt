/*
 * Pairs a nullable job position name with a nullable employee name.
 */
package vn.cyretro.task.gso.entity.calendar

class CalendarPagerEntity(
    var jobPositionName: String? = null,
    var employeeName: String? = null,
)
