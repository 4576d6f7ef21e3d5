/*
 * Applies a chosen filter value to the fragment's filter list by copying it into the entry of the
 * same type. It then saves the whole list as JSON under LIST_TASK_FILTER, redraws the filter
 * adapter and reloads the task list.
 */
package vn.cyretro.task.gso.ui.main.list

import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

class ItemFilterUpdater(private val fragment: ListTaskFragment) : (ListTaskFilterEntity) -> Unit {
    override fun invoke(it: ListTaskFilterEntity) {
        for (item in fragment.listTaskFilterEntity) {
            if (item.type != it.type) continue
            item.id = it.id
            item.text = it.text
            item.fromDate = it.fromDate
            item.toDate = it.toDate
            // Only the first entry with a matching type is updated; if none matches, the list is
            // still saved and reloaded unchanged.
            break
        }
        PreferenceHelper.getInstance()
            .put("LIST_TASK_FILTER", GovCommon.convertObjectToJson(fragment.listTaskFilterEntity))
        fragment.filterAdapter.notifyDataSetChanged()
        fragment.refreshList(true)
    }
}
