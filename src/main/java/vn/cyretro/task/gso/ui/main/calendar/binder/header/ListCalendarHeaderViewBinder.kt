/*
 * Binds HeaderObject items to header rows in a multitype RecyclerView list. onCreateViewHolder
 * inflates the header layout, and onBindViewHolder writes the item's headerName into that row's
 * tvTime text view.
 */
package vn.cyretro.task.gso.ui.main.calendar.binder.header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon

class ListCalendarHeaderViewBinder : ItemViewBinder<HeaderObject, ListCalendarHeaderViewBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: HeaderObject) {
        try {
            holder.itemView.apply {
                // The holder caches no views, so tvTime is looked up again on every bind, and a
                // null headerName leaves the row blank.
                this.findViewById<TextView>(R.id.tvTime).text = item.headerName
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val rootView = inflater.inflate(R.layout.item_header_name_time_calendar, parent, false)
        return ViewHolder(rootView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
