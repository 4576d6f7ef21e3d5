/*
 * Refreshes the fragment's list whenever invoked with a calendar entity, ignoring which entity it
 * was.
 */
package vn.cyretro.task.gso.ui.main.calendar

import vn.cyretro.task.gso.entity.calendar.CalendarEntity

class CalendarItemRefreshCallback(private val fragment: CalendarFragment) : (CalendarEntity) -> Unit {
    override fun invoke(entity: CalendarEntity) {
        // Every call passes true to refreshList, whatever entity arrives.
        fragment.refreshList(true)
    }

}
