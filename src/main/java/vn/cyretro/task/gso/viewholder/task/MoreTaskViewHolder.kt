/*
 * Binds MoreModel entries as icon-and-text rows of a task options list, with each icon loaded by
 * Glide. The row whose id equals EMoreTask.REMINDER.value also shows a switch. The switch state
 * mirrors isSelect, and changeReminderConsumer receives each toggle. Every other row hides the
 * switch. Every row, the reminder row included, reports taps on the row itself through
 * selectItemConsumer. Binding errors go to GovCommon.handleException.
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
import vn.cyretro.task.gso.customview.bottomsheet.EMoreTask
import vn.cyretro.task.gso.entity.MoreModel
import vn.cyretro.task.gso.utils.GovCommon

class MoreTaskViewHolder(
    private val context: Context,
    private val selectItemConsumer: ((MoreModel) -> Unit)? = null,
    private val changeReminderConsumer: ((MoreModel, isRemind: Boolean) -> Unit)? = null
) : ItemViewBinder<MoreModel, MoreTaskViewHolder.Holder>() {
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.ivIcon)
        val tvText: AppCompatTextView = itemView.findViewById(R.id.tvText)
    }

    override fun onBindViewHolder(holder: Holder, item: MoreModel) {
        try {
            Glide.with(context).load(item.icon).into(holder.ivIcon)
            holder.tvText.text = item.text
            when (item.id) {
                EMoreTask.REMINDER.value -> {
                    holder.itemView.findViewById<SwitchButton>(R.id.swRemind).visibility = View.VISIBLE
                    holder.itemView.setOnClickListener(null)
                    // A null isSelect counts as off.
                    holder.itemView.findViewById<SwitchButton>(R.id.swRemind).isChecked =
                        item.isSelect == true
                    // The listener captures the item bound in this call. It is set again on each
                    // bind, so a recycled row reports the item it currently shows.
                    holder.itemView.findViewById<SwitchButton>(R.id.swRemind)
                        .setOnCheckedChangeListener { _, isChecked ->
                            changeReminderConsumer?.invoke(item, isChecked)
                        }
                }

                else -> {
                    // The switch has to be hidden explicitly, because a recycled row may have
                    // shown it earlier for the reminder item.
                    holder.itemView.findViewById<SwitchButton>(R.id.swRemind).visibility = View.GONE
                }
            }
            holder.itemView.setOnClickListener {
                selectItemConsumer?.invoke(item)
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
