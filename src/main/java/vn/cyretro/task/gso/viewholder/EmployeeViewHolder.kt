/*
 * Binds EmployeeEntity items to item_employee rows in a MultiType adapter. bindData draws the
 * avatar, name, position line and selected icon from the entity. A click flips isItemSelected on
 * the entity itself, has the adapter redraw that row, then passes the item to ItemListener.
 * Because selection lives in the data, it survives view recycling.
 */
package vn.cyretro.task.gso.viewholder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.utils.GovCommon

class EmployeeViewHolder(private val itemListener: ItemListener) :
    ItemViewBinder<EmployeeEntity, EmployeeViewHolder.Holder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: EmployeeEntity) {
        // The try only covers binding and attaching the listener; the click lambda runs later,
        // outside this block.
        try {
            holder.bindData(item)
            holder.itemView.setOnClickListener {
                GovCommon.disableView(it)
                // The flag is toggled before notifyItemChanged, so the rebind shows the new state,
                // and the listener receives the updated value.
                item.isItemSelected = !item.isItemSelected
                // The position is looked up when the click happens, not when the row was bound, so
                // it stays correct if rows have shifted since.
                adapter.notifyItemChanged(getPosition(holder))
                itemListener.onClick(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_employee, parent, false))

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(item: EmployeeEntity) {
            //hiển thị avatar
            itemView.findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                item.fullName,
                ContextCompat.getColor(
                    itemView.context,
                    R.color.textGray
                )
            ).setAvatarFromId(item.userID)
            itemView.findViewById<AppCompatTextView>(R.id.tvName).text = item.fullName ?: ""
            // Example: job "Dev" and unit "IT" give "Dev - IT"; a null job gives "IT"; a null unit
            // gives "Dev". If both are empty, the first branch applies and the text is "".
            when {
                item.jobTitleName.isNullOrEmpty() -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tvPosition).text =
                        item.organizationUnitName ?: ""
                }
                item.organizationUnitName.isNullOrEmpty() -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tvPosition).text =
                        item.jobTitleName ?: ""
                }
                else -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tvPosition).text =
                        "%s - %s".format(item.jobTitleName ?: "", item.organizationUnitName ?: "")
                }
            }
            // Visibility is set on every bind because recycled holders keep whatever the previous
            // item left.
            itemView.findViewById<AppCompatImageView>(R.id.ivSelected).visibility =
                if (item.isItemSelected) View.VISIBLE else View.GONE

        }
    }


    // listener
    interface ItemListener {
        fun onClick(item: EmployeeEntity)
    }
}
