/*
 * Handles a chosen filter item by updating the fragment's matching filter, saving every filter to
 * preferences as JSON, redrawing the filter row and reloading the task list.
 */
package vn.cyretro.task.gso.ui.main.approval

import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

class ItemFilterSelectedListener(private val fragment: ListApprovalFragment) : (ListTaskFilterEntity) -> Unit{
    override fun invoke(item: ListTaskFilterEntity) {
        // Entries match on type alone; if no entry shares the type, nothing changes, but the save
        // and reload below still run.
        fragment.listTaskFilterEntity.firstOrNull { it.type == item.type }?.let {
            it.id = item.id
            it.text = item.text
            it.fromDate = item.fromDate
            it.toDate = item.toDate
        }
        PreferenceHelper.getInstance().put("LIST_APPROVAL_FILTER", GovCommon.convertObjectToJson(fragment.listTaskFilterEntity))
        fragment.filterAdapter.notifyDataSetChanged()
        fragment.refreshList(true)
    }
}
