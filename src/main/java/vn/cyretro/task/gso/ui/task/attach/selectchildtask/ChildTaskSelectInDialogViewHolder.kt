/*
 * Shows task entities as rows in a selection list, where each row has the task name and a check
 * mark, and tapping a row flips that entity's isSelected flag and its check mark together.
 * onCreateViewHolder inflates and pads each row once, and onBindViewHolder hands each item to
 * Holder.bindData, sending any exception to GovCommon.handleException. Selection is stored on the
 * items themselves, so the caller reads it back from the list.
 */
package vn.cyretro.task.gso.ui.task.attach.selectchildtask

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_popup_normal.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon

class ChildTaskSelectInDialogViewHolder(val context: Context) :
    ItemViewBinder<TaskDetailEntity, ChildTaskSelectInDialogViewHolder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: TaskDetailEntity) {
        try {
            holder.bindData(item)

        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_popup_normal, parent, false)
        val holderAttach = Holder(view)
        // 4dp is converted to pixels so the icon padding scales with screen density.
        val padding = GovCommon.convertDpToPx(4f, context)
        holderAttach.itemView.findViewById<AppCompatImageView>(R.id.imvIcon)
            .setPadding(padding, padding, padding, padding)
        return holderAttach
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("CheckResult")
        fun bindData(item: TaskDetailEntity) {
            with(itemView) {
                tvContentTabDetail.text = item.taskName ?: ""
                Glide.with(context)
                    .load(R.drawable.ic_done_blue_dark)
                    .into(this.ivCheck)
                imvIcon.visibility = View.GONE
                // Visibility is set on every bind because recycled rows keep the previous item's
                // state.
                ivCheck.visibility = if (item.isSelected) View.VISIBLE else View.GONE
                // The listener is replaced on each bind, so it toggles the item currently bound.
                setOnClickListener {
                    item.isSelected = !item.isSelected
                    ivCheck.visibility = if (item.isSelected) View.VISIBLE else View.GONE
                }

            }
        }
    }
}
