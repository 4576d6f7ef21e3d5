package vn.cyretro.task.gso.events

/**
 * Event refresh calendar
 *
 */
class EventReloadCalendar
