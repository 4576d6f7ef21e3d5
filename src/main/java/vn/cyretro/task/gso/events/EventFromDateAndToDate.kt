package vn.cyretro.task.gso.events

/**
 * Event thay đổi ngày tìm kiếm
 *
 * @property fromDate
 * @property toDate
 */
data class EventFromDateAndToDate(var fromDate: String? = null, var toDate: String? = null)
