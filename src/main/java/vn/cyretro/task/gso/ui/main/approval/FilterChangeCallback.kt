/*
 * Handles a changed filter on the approval search screen. It copies the filter into the fragment's
 * filter list, saves that list as JSON in preferences and redraws the filter row.
 */
package vn.cyretro.task.gso.ui.main.approval

import org.greenrobot.eventbus.EventBus

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.events.SearchFilterEvent
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.StringUtility

internal class FilterChangeCallback(private val fragment: ListApprovalSearchFragment) :
    (ListTaskFilterEntity) -> Unit {
    override fun invoke(it: ListTaskFilterEntity) {
        // Only the first entry with the same type is updated; if no entry matches, the list is
        // saved unchanged.
        for (item in fragment.listTaskFilterEntity) {
            if (item.type == it.type) {
                item.id = it.id
                item.text = it.text
                item.fromDate = it.fromDate
                item.toDate = it.toDate
                break
            }
        }
        PreferenceHelper.getInstance().put(
            "LIST_APPROVAL_FILTER",
            GovCommon.convertObjectToJson(fragment.listTaskFilterEntity)
        )
        fragment.filterAdapter.notifyDataSetChanged()
        // The list is reloaded here only when the search box has text, while a SearchFilterEvent
        // is posted in either case.
        if (!StringUtility.isNullOrEmpty(
                fragment.view!!.findViewById<SearchView>(R.id.searchView).etSearch.text.toString()
            )
        ) {
            fragment.refreshList(true)
        }
        EventBus.getDefault().post(SearchFilterEvent(false, true))
    }
}
