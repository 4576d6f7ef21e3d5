/*
 * Renders each MoreModel as a tappable row in a MultiType list. The icon is loaded into the row
 * with Glide, the text is set, the switch that the layout also holds is hidden, and a tap hands
 * the bound item back to the optional consumer. Any exception thrown while binding goes to
 * GovCommon.handleException rather than to the adapter.
 */
package vn.cyretro.task.gso.viewholder.task

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.suke.widget.SwitchButton

import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.MoreModel
import vn.cyretro.task.gso.utils.GovCommon

class AttachFileOptionVH(
    private val context: Context,
    val consumer: ((MoreModel) -> Unit)? = null
) : ItemViewBinder<MoreModel, AttachFileOptionVH.Holder>() {
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.ivIcon)
        val tvText: AppCompatTextView = itemView.findViewById(R.id.tvText)
    }

    override fun onBindViewHolder(holder: Holder, item: MoreModel) {
        try {
            Glide.with(context).load(item.icon).into(holder.ivIcon)
            holder.tvText.text = item.text
            // The shared layout carries a reminder switch that this binder never uses, so the
            // switch is hidden on every bind.
            holder.itemView.findViewById<SwitchButton>(R.id.swRemind).visibility = View.GONE
            holder.itemView.setOnClickListener {
                consumer?.invoke(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(
            R.layout.icon_with_text_item,
            parent, false
        )
        return Holder(view)
    }
}
