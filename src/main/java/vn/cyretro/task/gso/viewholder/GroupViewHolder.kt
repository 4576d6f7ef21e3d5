/*
 * Binds GroupEntity items to item_group rows in a MultiType adapter. It uses the same click flow
 * as the employee binder: toggle isItemSelected on the entity, refresh that row, then notify
 * ItemListener. bindData shows name, member count, optional description and the selected icon.
 */
package vn.cyretro.task.gso.viewholder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.task.GroupEntity
import vn.cyretro.task.gso.utils.GovCommon

class GroupViewHolder(private val itemListener: ItemListener) : ItemViewBinder<GroupEntity, GroupViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: GroupEntity) {
        try {
            holder.bindData(item)
            holder.itemView.setOnClickListener {
                GovCommon.disableView(it)
                item.isItemSelected = !item.isItemSelected
                adapter.notifyItemChanged(getPosition(holder))
                itemListener.onClick(item)
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_group, parent, false))

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(item: GroupEntity) {
            itemView.findViewById<AppCompatTextView>(R.id.tvName).text = item.groupName ?: ""
            // A null totalMember becomes 0. The number is passed as a string into the
            // total_members resource, e.g. 5 fills it with "5".
            itemView.findViewById<AppCompatTextView>(R.id.tvNumberPerson).text =
                itemView.context.getString(R.string.total_members, (item.totalMember ?: 0).toString())
            itemView.findViewById<AppCompatTextView>(R.id.tvDesc).text = item.description ?: ""
            itemView.findViewById<AppCompatImageView>(R.id.ivSelected).visibility =
                if (item.isItemSelected) View.VISIBLE else View.GONE
            // A null or empty description hides the view entirely instead of leaving a blank line.
            // Visibility is reset on each bind because holders are recycled.
            itemView.findViewById<AppCompatTextView>(R.id.tvDesc).visibility =
                if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    // listener
    interface ItemListener {
        /**
         * Called after the selection flag has already been flipped and the row refreshed.
         */
        fun onClick(item: GroupEntity)
    }
}
