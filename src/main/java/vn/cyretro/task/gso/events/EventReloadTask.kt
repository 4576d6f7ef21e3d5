package vn.cyretro.task.gso.events

/**
 * Event refresh data
 */
class EventReloadTask()
