/*
 * Shows ObjectPopup entries as popup rows, each with its option text, an optional text color and a
 * check icon for selected entries. onCreateViewHolder inflates item_popup_normal, onBindViewHolder
 * passes mData[position] to the holder's bindData, and a tap reads mData again and reports the
 * option text and position to OnClickItem, if one was given. Errors in binding and clicking go to
 * GovCommon.handleException instead of propagating.
 */
package vn.cyretro.task.gso.customview.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.adapters.BaseListAdapter
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.task.gso.entity.ObjectPopup
import vn.cyretro.task.gso.utils.GovCommon

class ListPopupAdapter(context: Context, private val onClickItem: OnClickItem?) :
    BaseListAdapter<ObjectPopup, ListPopupAdapter.TabDetailViewHolder>(context) {

    interface OnClickItem {
        fun onClickItem(item: String, position: Int)
    }

    /**
     * Returning null means the adapter offers no filtering.
     */
    override fun getFilter(): Filter? {return null
    }

    override fun onBindViewHolder(holder: TabDetailViewHolder, position: Int) {
        try {
            holder.bindData(mData[position], position
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabDetailViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_popup_normal, parent, false)
        return TabDetailViewHolder(v)
    }

    inner class TabDetailViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView),
        View.OnClickListener {

        /**
         * The whole row is the click target, registered once per holder rather than on each bind.
         */
        init {
            itemView.setOnClickListener(this)
        }

        fun bindData(entity: ObjectPopup, position: Int) {
            try {
                itemView.findViewById<TextView>(R.id.tvContentTabDetail).text =
                    entity.option ?: ""
                // The color is applied only when textColor is positive, so null or 0 leaves the
                // text color unchanged.
                if ((entity.textColor ?: 0) > 0) {
                    itemView.findViewById<TextView>(R.id.tvContentTabDetail)
                        .setTextColor(ContextCompat.getColor(itemView.context, entity.textColor!!))
                }
                // Visibility is set on every bind, so a recycled row does not keep the previous
                // entry's check icon.
                itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility = if (entity.isSelected) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClick(view: View) {
            try {
                // adapterPosition is read at click time; a null option throws, and that exception
                // only reaches handleException.
                val item = mData[adapterPosition]
                if (onClickItem != null) onClickItem.onClickItem(
                    item.option!!, adapterPosition
                )
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }
}
