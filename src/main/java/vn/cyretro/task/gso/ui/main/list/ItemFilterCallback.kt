/*
 * Applies a picked filter value on the task search screen: it updates the matching filter entry,
 * saves the whole filter list, redraws the filter adapter and reruns the search if there is search
 * text.
 */
package vn.cyretro.task.gso.ui.main.list

import org.greenrobot.eventbus.EventBus

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.events.SearchFilterEvent
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.StringUtility

class ItemFilterCallback(private val fragment: ListTaskSearchFragment) :
    Function1<ListTaskFilterEntity, Unit> {
    override fun invoke(it: ListTaskFilterEntity) {
        // Only the first entry with the same type is updated; if none matches, the list stays
        // unchanged but is still saved and the event is still posted.
        for (i in fragment.listTaskFilterEntity) {
            if (i.type == it.type) {
                i.id = it.id
                i.text = it.text
                i.fromDate = it.fromDate
                i.toDate = it.toDate
                break
            }
        }
        // The full list, not just the changed entry, is stored as JSON under LIST_TASK_FILTER.
        PreferenceHelper.getInstance().put(
            "LIST_TASK_FILTER",
            GovCommon.convertObjectToJson(fragment.listTaskFilterEntity)
        )
        fragment.filterAdapter.notifyDataSetChanged()
        // With an empty search box the list is not refreshed, but SearchFilterEvent is posted
        // either way.
        if (!StringUtility.isNullOrEmpty(fragment.requireView().findViewById<SearchView>(R.id.searchView).etSearch.text.toString())) {
            fragment.refreshList(true)
        }
        EventBus.getDefault().post(SearchFilterEvent())
    }

}
