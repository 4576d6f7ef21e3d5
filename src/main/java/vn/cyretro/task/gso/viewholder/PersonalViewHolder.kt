/*
 * Fills item_personal rows from PersonalItemEnum values, each with an optional icon, a text
 * resource and an optional divider line. A tap on a row is passed to ItemListener.onClick with the
 * bound value.
 */
package vn.cyretro.task.gso.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.enums.PersonalItemEnum
import vn.cyretro.task.gso.utils.GovCommon

class PersonalViewHolder(private val itemListener: ItemListener) : ItemViewBinder<PersonalItemEnum, PersonalViewHolder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: PersonalItemEnum) {
        try {
            holder.bindData(item)
            // The listener is replaced on every bind, so the lambda captures the item bound now
            // and not one from an earlier use of this recycled holder.
            holder.itemView.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClick(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_personal, parent, false)
        return Holder(view)
    }


    class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindData(item: PersonalItemEnum){
            itemView.apply {
                // A null icon hides the image with GONE. Both branches set visibility because
                // holders are reused.
                if (item.icon != null) {
                    findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(item.icon)
                } else {
                    findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.GONE
                }
                // text is a string resource ID, resolved through the view's context.
                findViewById<AppCompatTextView>(R.id.tvName).text = context.getString(item.text)
                if (item.haveLine){
                    findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
                }else
                    findViewById<View>(R.id.viewLine).visibility = View.GONE
            }

        }
    }
    interface ItemListener{
        fun onClick(item: PersonalItemEnum)
    }
}
