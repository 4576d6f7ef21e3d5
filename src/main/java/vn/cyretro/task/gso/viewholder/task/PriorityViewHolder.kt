/*
 * Binds ObjectPopup items to rows of a multitype RecyclerView list. onCreateViewHolder inflates
 * the popup row and pads its icon once. onBindViewHolder fills the text, loads the icon and check
 * images with Glide, shows the check only for selected items and routes row clicks to the optional
 * consumer.
 */
package vn.cyretro.task.gso.viewholder.task

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.ObjectPopup
import vn.cyretro.task.gso.utils.GovCommon

class PriorityViewHolder(
    val context: Context,
    val consumer: ((ObjectPopup) -> Unit)? = null
) : ItemViewBinder<ObjectPopup, PriorityViewHolder.Holder>() {
    /**
     * Caches no view references, so every bind looks its views up by id.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: Holder, item: ObjectPopup) {
        try {
            holder.itemView.run {
                this.findViewById<TextView>(R.id.tvContentTabDetail).text =
                    item.option
                Glide.with(this.context).load(item.display)
                    .into(this.findViewById<AppCompatImageView>(R.id.imvIcon))
                Glide.with(this.context).load(R.drawable.ic_done_blue_dark)
                    .into(findViewById<AppCompatImageView>(R.id.ivCheck))
                this.findViewById<AppCompatImageView>(R.id.imvIcon).visibility = View.VISIBLE
                // GONE instead of INVISIBLE frees the check's space on unselected rows.
                this.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                    if (item.isSelected) View.VISIBLE else View.GONE
                // The listener is replaced on each bind, so a recycled row reports the item it now
                // shows.
                this.setOnClickListener {
                    consumer?.invoke(item)
                }
            }
        } catch (e: Exception) {
            // Views set before a failure keep their new values, so the row can end up only partly
            // filled.
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_popup_normal, parent, false)
        val holder = Holder(view)
        // Padding is applied here rather than in bind because it never changes for a recycled
        // holder.
        val paddingPx = GovCommon.convertDpToPx(4f, context)
        holder.itemView.findViewById<AppCompatImageView>(R.id.imvIcon)
            .setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        return holder
    }
}
