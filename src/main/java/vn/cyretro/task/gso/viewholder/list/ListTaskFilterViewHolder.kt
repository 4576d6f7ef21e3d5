/*
 * Binds each filter entry to a row in a MultiType RecyclerView list. onCreateViewHolder inflates
 * the row, and Holder looks up its three views once per view. onBindViewHolder then fills the
 * title from the entry's type and the value from its text, and passes row taps to the ItemListener
 * given in the constructor. Any exception thrown while binding goes to GovCommon.handleException
 * and is not rethrown.
 */
package vn.cyretro.task.gso.viewholder.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.utils.GovCommon

class ListTaskFilterViewHolder(
    private val mContext: Context,
    private val itemListener: ItemListener
) : ItemViewBinder<ListTaskFilterEntity, ListTaskFilterViewHolder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_list_task_filter, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, item: ListTaskFilterEntity) {
        try {
            // item.type.text is used as a string resource id, so it must hold a valid id;
            // otherwise getString throws and the catch below absorbs it, leaving the row partly
            // bound.
            holder.tvTitle.text = mContext.getString(item.type.text)
            holder.tvValue.text = item.text
            // The listener is replaced on every bind, so a recycled row always reports the entry
            // it currently shows; GovCommon.disableView runs on the tapped view before the
            // listener is told.
            holder.lnRoot.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClick(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lnRoot = itemView.findViewById<LinearLayout>(R.id.lnRoot)
        val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tvTitle)
        val tvValue = itemView.findViewById<AppCompatTextView>(R.id.tvValue)
    }

    interface ItemListener {
        fun onClick(item: ListTaskFilterEntity)
    }
}
