package vn.cyretro.task.gso.events

/**
 * Event cập nhật dữ liệu tìm kiếm
 *
 * @property isUpdateOrganization
 * @property isApproval
 */
data class SearchFilterEvent(var isUpdateOrganization: Boolean = false, var isApproval: Boolean = false)
