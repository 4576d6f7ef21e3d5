/*
 * Binds EmployeeEntity items as a row of coordinator avatars that shows at most four of them.
 * Positions 0 to 3 show an avatar, position 4 shows a "+N" overflow badge, and any later position
 * shows neither. Each avatar is set from the employee's misaid and is given the full name and a
 * color from GovCommon.getRandomColor. Tapping any row calls the consumer with no arguments, so
 * the caller learns only that the group was tapped.
 */
package vn.cyretro.task.gso.viewholder.task

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.utils.GovCommon

class CoordinatorViewHolder(
    val context: Context,
    private val consumer: (() -> Unit)? = null
) : ItemViewBinder<EmployeeEntity, CoordinatorViewHolder.Holder>() {
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: Holder, item: EmployeeEntity) {
        try {
            val position = getPosition(holder)
            holder.itemView.run {
                this.findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(item.misaid)
                    .setTextAvatar(
                        item.fullName,
                        GovCommon.getRandomColor(holder.itemView.context)
                    )
                // N counts the items from position 4 onward, so 7 items give "+3". The text is
                // written on every row, but it appears only where rlMore is visible.
                this.findViewById<AppCompatTextView>(R.id.tvMore).text =
                    "+${(adapterItems.size - 4)}"
                // With 7 items, positions 0 to 3 show avatars, position 4 shows only the badge,
                // and positions 5 and 6 show nothing.
                when {
                    position > 4 -> {
                        this.findViewById<AvatarView>(R.id.ivAvatar).visibility = View.GONE
                        this.findViewById<RelativeLayout>(R.id.rlMore).visibility = View.GONE
                    }
                    else -> {
                        this.findViewById<AvatarView>(R.id.ivAvatar)
                            .visibility = if (position < 4) View.VISIBLE else View.GONE
                        this.findViewById<RelativeLayout>(R.id.rlMore)
                            .visibility = if (position >= 4) View.VISIBLE else View.GONE
                    }
                }
                this.setOnClickListener {
                    GovCommon.disableView(it)
                    this@CoordinatorViewHolder.consumer?.invoke()
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_coordinator,
            parent, false
        )
        return Holder(view)
    }
}
