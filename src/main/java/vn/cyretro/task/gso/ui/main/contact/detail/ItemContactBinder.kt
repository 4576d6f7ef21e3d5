/*
 * Shows each ItemContact as a title and value row in a MultiType RecyclerView list, and reports
 * row clicks by adapter position to the consumer given at construction.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon

class ItemContactBinder(val itemClickConsumer: (Int) -> Unit) :
    ItemViewBinder<ItemContact, ItemContactBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: ItemContact) {
        // Any exception while binding goes to GovCommon.handleException instead of propagating.
        try {
            with(holder.itemView) {
                findViewById<TextView>(R.id.tvTitle).text = item.title
                findViewById<TextView>(R.id.tvValue).text = item.value
                // The position is read when the click happens, not at bind time, so it follows
                // later moves; it is RecyclerView.NO_POSITION if the row is no longer bound.
                setOnClickListener { itemClickConsumer(holder.adapterPosition) }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params while letting
        // RecyclerView attach it.
        return ViewHolder(inflater.inflate(R.layout.item_contact_item, parent, false))
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
