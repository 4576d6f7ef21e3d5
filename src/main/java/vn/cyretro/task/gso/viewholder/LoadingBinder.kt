/*
 * Shows ItemLoading entries using the item_loading layout. The marker carries no data, so the
 * binder only inflates the view.
 */
package vn.cyretro.task.gso.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R

class LoadingBinder : ItemViewBinder<ItemLoading, LoadingBinder.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_loading, parent, false)
        return ViewHolder(view)
    }

    /**
     * Nothing to bind here, since ItemLoading has no fields and the layout is static.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ItemLoading) {

    }
}
