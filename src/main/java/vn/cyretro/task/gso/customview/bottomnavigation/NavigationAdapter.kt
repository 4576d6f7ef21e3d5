/*
 * Adapter for a bottom navigation bar built on a RecyclerView, giving each item an equal share of
 * the parent's width. The item at ETabSelect.ADD_INDEX.code shows only an add icon, while the
 * others show a label, an icon for the selected or unselected state, and a count badge.
 * setSelectedTab stores the selection in each item's isSelect flag and rebinds every row, and
 * bindData reads that flag to pick the icon, the text colour and whether to animate. Clicks pass
 * the holder's current position to clickItemListener, and errors go to GovCommon.handleException.
 */
package vn.cyretro.task.gso.customview.bottomnavigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Filter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_navigation_bottom.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.adapters.BaseListAdapter
import vn.cyretro.task.gso.utils.GovCommon

class NavigationAdapter(
    context: Context,
    val clickItemListener: ((Int) -> Unit)?
) : BaseListAdapter<NavigationObject, NavigationAdapter.NavigationViewHolder>(context) {

    fun setSelectedTab(position: Int) {
        try {
            // The add button is an action, not a selectable tab
            if (position != ETabSelect.ADD_INDEX.code) {
                // Clears every flag first so that only one tab is selected at a time.
                for (item in mData) {
                    item.isSelect = false
                }
                mData[position].isSelect = true
                // Rebinds all rows, since both the old and the new selected item must redraw.
                notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onBindViewHolder(holder: NavigationViewHolder, position: Int) {
        try {
            holder.bindData(mData[position])
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NavigationViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_navigation_bottom, viewGroup, false)
        // Width is the parent's measured width divided by the item count, using integer division,
        // so 1080 px over 5 items gives 216 px each; any remainder is left unused.
        val layoutParams = RecyclerView.LayoutParams(viewGroup.measuredWidth / itemCount, RecyclerView.LayoutParams.MATCH_PARENT)
        view.layoutParams = layoutParams
        return NavigationViewHolder(view)
    }

    inner class NavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val animScale: Animation

        fun bindData(navigationObject: NavigationObject) {
            try {
                // The listener is set again on each bind and reads adapterPosition when clicked,
                // so it reports the row's current position.
                itemView.setOnClickListener {
                    GovCommon.disableView(it)
                    clickItemListener?.invoke(adapterPosition)
                }
                if (adapterPosition == ETabSelect.ADD_INDEX.code) {
                    itemView.ivAdd.visibility = View.VISIBLE
                    itemView.rlBottomIcon.visibility = View.GONE
                    itemView.setBackgroundResource(R.drawable.background_none)

                } else {
                    itemView.setBackgroundResource(R.drawable.bg_null_gray_selector)
                    itemView.ivAdd.visibility = View.GONE
                    itemView.rlBottomIcon.visibility = View.VISIBLE
                    itemView.tvContent.text = navigationObject.text
                    itemView.image.setImageResource(if (navigationObject.isSelect) navigationObject.imageSelect else navigationObject.imageUnSelect)
                    itemView.tvCount.text =
                        if (navigationObject.count > 99) "99+" else navigationObject.count.toString()
                    // A count of zero hides the badge.
                    itemView.tvCount.visibility = if (navigationObject.count == 0) View.GONE else View.VISIBLE
                    if (navigationObject.isSelect) {
                        // The scale animation replays each time the selected row is rebound, for
                        // example after setSelectedTab.
                        itemView.image.startAnimation(animScale)
                        itemView.tvContent.setTextColor(ContextCompat.getColor(itemView.context, R.color.textBlue))
                    } else {
                        itemView.tvContent.setTextColor(ContextCompat.getColor(itemView.context, R.color.textBlack))
                    }

                }
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }

        init {
            // Loaded once per holder and reused across binds.
            animScale = AnimationUtils.loadAnimation(context, R.anim.scale_bottom_bar_icon)
        }
    }

    /**
     * The adapter offers no filtering.
     */
    override fun getFilter(): Filter? {
        return null
    }
}
