/*
 * A callback run with a chosen filter. It copies that filter into the fragment's entry of the same
 * type, then sets the fragment's query params from the filter given at construction. Finally it
 * saves the filter list as JSON under LIST_REPORT_FILTER, refreshes the filter adapter and reloads
 * the data.
 */
package vn.cyretro.task.gso.ui.main.report

import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

class ReportFilterSelectedListener(private val fragment: ReportFragment, private val selectedFilterEntity: ListTaskFilterEntity) :
    Function1<ListTaskFilterEntity, Unit> {
    override fun invoke(it: ListTaskFilterEntity) {
        // The labelled run lets return@breaking stop the forEach at the first matching type, so
        // later entries of that type stay unchanged; if no entry matches, the list is left as is.
        run breaking@{
            fragment.listTaskFilterEntity.forEach { entity ->
                if (entity.type == it.type) {
                    entity.id = it.id
                    entity.text = it.text
                    entity.fromDate = it.fromDate
                    entity.toDate = it.toDate
                    return@breaking
                }
            }
        }
        // The params are created here if missing, because the safe-call assignments below would
        // otherwise be skipped.
        if (fragment.paramEntity == null) {
            fragment.paramEntity = ListTaskParamEntity()
        }
        when (selectedFilterEntity.type) {
            TaskFilterEnum.TYPE -> {
                fragment.paramEntity?.taskType = selectedFilterEntity.id
            }
            TaskFilterEnum.ROLE -> {
                fragment.paramEntity?.roleType = selectedFilterEntity.id
            }
            TaskFilterEnum.RESOURCE -> {
                fragment.paramEntity?.taskFromType = selectedFilterEntity.id
            }
            TaskFilterEnum.TIME -> {
                // For TIME, fromEndDate takes toDate and fromStartDate takes fromDate.
                fragment.paramEntity?.fromEndDate  = selectedFilterEntity.toDate
                fragment.paramEntity?.fromStartDate = selectedFilterEntity.fromDate
            }
            else -> {}
        }
        PreferenceHelper.getInstance().put("LIST_REPORT_FILTER", GovCommon.convertObjectToJson(fragment.listTaskFilterEntity))
        fragment.filterAdapter.notifyDataSetChanged()
        // The reload runs last, after the params and the saved list are updated.
        fragment.getData()
    }
}
