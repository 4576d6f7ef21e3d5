/*
 * Implements the filter view holder's item listener with a click handler that ignores every click.
 */
package vn.cyretro.task.gso.ui.main.report.detailreport

import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.viewholder.list.ListTaskFilterViewHolder

class NoOpFilterItemListener: ListTaskFilterViewHolder.ItemListener{
    override fun onClick(item: ListTaskFilterEntity) {
    }
}
