/*
 * Holds the text shown in one calendar list header row.
 */
package vn.cyretro.task.gso.ui.main.calendar.binder.header

data class HeaderObject(
    var headerName: String? = null
)
