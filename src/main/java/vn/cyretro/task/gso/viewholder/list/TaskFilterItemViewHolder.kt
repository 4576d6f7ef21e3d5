/*
 * Binds filter entries into a RecyclerView through the MultiType ItemViewBinder API.
 * onCreateViewHolder inflates item_task_filter and caches its views in Holder, then
 * onBindViewHolder fills each row from its entity. The row whose id equals selectedID, which is
 * fixed at construction, shows a check image, and a tap passes that row's entity to
 * ItemListener.onClick.
 */
package vn.cyretro.task.gso.viewholder.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.list.TaskFilterItemEntity
import vn.cyretro.task.gso.utils.GovCommon

class TaskFilterItemViewHolder(
    private val mContext: Context,
    private val selectedID: Int,
    private val itemListener: ItemListener,
) : ItemViewBinder<TaskFilterItemEntity, TaskFilterItemViewHolder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: TaskFilterItemEntity) {
        try {
            holder.tvName.text = item.text
            holder.lnRoot.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClick(item)
            }

            // Any row whose id equals selectedID is marked, so selectedID 3 marks every entry with
            // id 3, and no row is marked if none match.
            holder.ivSelected.visibility =
                if (item.id == selectedID) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // Setting GONE when icon is null keeps a recycled holder from showing the previous
            // row's icon.
            if (item.icon != null) {
                holder.ivIcon.visibility = View.VISIBLE
                holder.ivIcon.setImageResource(item.icon!!)
            } else {
                holder.ivIcon.visibility = View.GONE
            }
        } catch (e: Exception) {
            // A binding failure goes to GovCommon.handleException instead of propagating, so the
            // row may be left partly bound.
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): Holder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val root = inflater.inflate(R.layout.item_task_filter, parent, false)
        return Holder(root)
    }

    class Holder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val lnRoot: LinearLayout = itemView.findViewById(R.id.lnRoot)
        val tvName: AppCompatTextView = itemView.findViewById(R.id.tvName)
        val ivSelected: AppCompatImageView = itemView.findViewById(R.id.ivSelected)
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.ivIcon)
    }

    interface ItemListener {
        fun onClick(item: TaskFilterItemEntity)
    }
}
