/*
 * Shows a row of proportion cells, each one an equal share of the screen width, green when
 * selected and grey otherwise. The caller assigns list; onCreateViewHolder inflates
 * item_proportion, and onBindViewHolder hands the item at each position to bindData, which sets
 * the width and background. Left and right cells get corner drawables, middle cells a flat color.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.task.R
import vn.cyretro.task.gso.ui.childtaskproportion.proportionObject.ProportionEnum
import vn.cyretro.task.gso.ui.childtaskproportion.proportionObject.ProportionItem
import vn.cyretro.task.gso.utils.GovCommon

class ProportionAdapter: RecyclerView.Adapter<ProportionAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter, so the caller must trigger a refresh;
     * every cell's width depends on this list's size.
     */
    var list: List<ProportionItem> = arrayListOf()

    inner class ViewHolder(v: View): RecyclerView.ViewHolder(v){
        fun bindData(proportionItem: ProportionItem){
            // Split the screen width (minus side padding) evenly among all items
            val cellCount = if (list.isEmpty()) 1 else list.size
            // With a 1080 px screen, 16 px padding and 4 items: (1080 - 32) / 4 - 2 = 260 px per
            // cell.
            itemView.layoutParams.width = (GovCommon.getScreenWidth(itemView.context) - itemView.context.resources.getDimensionPixelSize(
                R.dimen.padding_layout
            )*2 ) / cellCount - 2
            when(proportionItem.itemType) {
                ProportionEnum.LEFT_ITEM -> {
                    if(proportionItem.isSelected) {
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.drawable.bg_green_corner_left)
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.drawable.bg_grey_corner_left)
                    }
                }
                ProportionEnum.MIDDLE_ITEM -> {
                    if(proportionItem.isSelected) {
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.color.primaryTextGreen)
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.color.primaryTextGrey)
                    }
                }
                ProportionEnum.RIGHT_ITEM -> {
                    if(proportionItem.isSelected) {
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.drawable.bg_green_corner_right)
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.frRoot).setBackgroundResource(R.drawable.bg_grey_corner_right)
                    }
                }
                else -> {}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_proportion, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(list[position])
    }
}
