/*
 * A multitype ItemViewBinder that shows each CloneTaskEntity as a row with a title and a check
 * mark. onCreateViewHolder inflates the row, and onBindViewHolder fills it through Holder.bindData
 * and wires row clicks to the optional consumer. The selected look comes only from item.isSelect
 * at bind time.
 */
package vn.cyretro.task.gso.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_bottom_sheet_text_icon_check.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.clonetask.CloneTaskEntity
import vn.cyretro.task.gso.utils.GovCommon

class CloneTaskViewHolder(
    val consumer: ((CloneTaskEntity) -> Unit)? = null
) :
    ItemViewBinder<CloneTaskEntity, CloneTaskViewHolder.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(
            inflater.inflate(R.layout.item_bottom_sheet_text_icon_check, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, item: CloneTaskEntity) {
        try {
            holder.bindData(item)
            // The listener is set again on every bind, so a recycled row reports the item it shows
            // now; with a null consumer, clicks do nothing.
            holder.itemView.setOnClickListener {
                consumer?.invoke(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: CloneTaskEntity) {
            try {
                itemView.apply {
                    // The shared layout has a leading icon that this list always hides.
                    ivIcon.visibility = View.GONE

                    ivCheck.setImageResource(R.drawable.ic_done_blue_dark)
                    // INVISIBLE rather than GONE keeps the check mark's space, so titles stay
                    // aligned whether or not the row is selected.
                    ivCheck.visibility = if (item.isSelect) View.VISIBLE else View.INVISIBLE

                    // Selected rows get the blue text colour, others black, matching the check
                    // mark shown above.
                    tvTitleTextIconCheck.setTextColor(
                        if (item.isSelect) ContextCompat.getColor(
                            context,
                            R.color.textBlue
                        ) else ContextCompat.getColor(context, R.color.textBlack)
                    )
                    tvTitleTextIconCheck.text = item.text
                }

            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }
}
