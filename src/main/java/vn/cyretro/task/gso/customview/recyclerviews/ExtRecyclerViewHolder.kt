/*
 * Base ViewHolder for ExtRecyclerViewAdapter that exposes the context of its row view to binding
 * code.
 */
package vn.cyretro.task.gso.customview.recyclerviews

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder chung của ExtRecyclerViewAdapter
 * */
open class ExtRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val context: Context
        get() = itemView.context
}
