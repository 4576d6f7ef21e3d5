/*
 * Binds each ContentCalendarObject into an item_content_calendar row for a multitype list, with
 * edit and delete actions revealed by swiping. ViewBinderHelper keeps each row's swipe state under
 * its scheduleID string, unlocks swiping only when mIsHasAdminPermission is true, and lets only
 * one row stay open. Taps on the row, the edit action or the delete action go to mListener. The
 * expand icon toggles the content text between two lines and no limit, then resizes the action
 * panel to the content height once layout finishes.
 */
package vn.cyretro.task.gso.ui.main.calendar.binder.child

import android.os.Handler
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Desc: Binder cho listview hiển thị nội dung trong 1 ngày
 */

class ListCalendarContentViewBinder: ItemViewBinder<ContentCalendarObject, ListCalendarContentViewBinder.ViewHolder>() {

    /**
     * Must be assigned before any tap: the click lambdas run outside the try block, so an unset
     * listener throws there.
     */
    lateinit var mListener: IItemOnClickListener
    private val viewBinderHelper: ViewBinderHelper = ViewBinderHelper()
     /**
      * Read on each bind, so a change only affects rows bound afterwards.
      */
     var mIsHasAdminPermission : Boolean = false

    override fun onBindViewHolder(holder: ViewHolder, item: ContentCalendarObject) {
        try {
            val view = holder.itemView
            if(mIsHasAdminPermission) {
                viewBinderHelper.unlockSwipe(item.scheduleID.toString())
            } else {
                viewBinderHelper.lockSwipe(item.scheduleID.toString())
            }
            viewBinderHelper.setOpenOnlyOne(true)
            viewBinderHelper.bind(view.findViewById<SwipeRevealLayout>(R.id.srlItem), item.scheduleID.toString())
            // Runs on every bind, so a recycled view always starts with its actions hidden.
            viewBinderHelper.closeLayout(item.scheduleID.toString())
            view.findViewById<TextView>(R.id.tvTimeContent).text = item.startTime
            view.findViewById<TextView>(R.id.tvContentItem).text = item.content
            // INVISIBLE rather than GONE keeps the location's space in the row even when there is
            // no location.
            view.findViewById<TextView>(R.id.tvLocationItem).visibility = if (item.location.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            view.findViewById<TextView>(R.id.tvLocationItem).text = item.location
            // Resetting maxLines and rotation undoes any expansion left on the recycled view by
            // its previous item.
            view.findViewById<TextView>(R.id.tvContentItem).maxLines = 2
            view.findViewById<AppCompatImageView>(R.id.ivNotifyItem).rotation = 0F
            // Changing layoutParams does not relayout by itself; the delayed requestLayout applies
            // the height 200 ms later.
            view.findViewById<LinearLayout>(R.id.llEditAndDeleteItem).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            Handler().postDelayed({
                view.findViewById<LinearLayout>(R.id.llEditAndDeleteItem).requestLayout()
            }, 200)
            view.findViewById<LinearLayout>(R.id.llEditCalendar).setOnClickListener {
                GovCommon.disableView(it)
                mListener.onEditCalendar(item)
            }
            view.findViewById<LinearLayout>(R.id.lnContentView).setOnClickListener {
                GovCommon.disableView(it)
                mListener.onEditCalendar(item)
            }
            view.findViewById<AppCompatImageView>(R.id.ivNotifyItem).setOnClickListener {
                GovCommon.disableView(it)
                // Any maxLines other than Integer.MAX_VALUE counts as collapsed, so the first tap
                // expands.
                if (view.findViewById<TextView>(R.id.tvContentItem).maxLines != Integer.MAX_VALUE) {
                    view.findViewById<TextView>(R.id.tvContentItem).maxLines = Integer.MAX_VALUE
                } else {
                    view.findViewById<TextView>(R.id.tvContentItem).maxLines = 2
                }
                view.findViewById<AppCompatImageView>(R.id.ivNotifyItem).rotation =
                    if (view.findViewById<TextView>(R.id.tvContentItem).maxLines == Integer.MAX_VALUE) 180F else 0F
                // The content's new height is only known after it is laid out with the new
                // maxLines, so it is read in a global layout callback.
                view.findViewById<LinearLayout>(R.id.llContentItem).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // once, for this tap's layout
                        view.findViewById<LinearLayout>(R.id.llContentItem).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Sizes the action panel to match the content, for example 300 px of
                        // content gives a 300 px panel.
                        view.findViewById<LinearLayout>(R.id.llEditAndDeleteItem).layoutParams.height =
                            view.findViewById<LinearLayout>(R.id.llContentItem).height
                    }
                })
                Handler().postDelayed({
                    view.findViewById<LinearLayout>(R.id.llEditAndDeleteItem).requestLayout()
                }, 200)
            }
            view.findViewById<LinearLayout>(R.id.llDeleteCalendar).setOnClickListener {
                GovCommon.disableView(it)
                // adapterPosition is read at tap time, so it follows later moves, or is
                // NO_POSITION if the row is no longer in the adapter.
                mListener.onDeleteCalendar(item, holder.adapterPosition)
            }
            // After 100 ms the text should have a Layout. The icon shows only if its last line
            // reports ellipsized characters; if the Layout is still null, the icon keeps its
            // previous visibility.
            Handler().postDelayed({
                val layout: Layout? = view.findViewById<TextView>(R.id.tvContentItem).layout
                if (layout != null) {
                    val lines = layout.lineCount
                    if (lines > 0) {
                        if (layout.getEllipsisCount(lines - 1) > 0) {
                            view.findViewById<AppCompatImageView>(R.id.ivNotifyItem).visibility = View.VISIBLE
                        } else {
                            view.findViewById<AppCompatImageView>(R.id.ivNotifyItem).visibility = View.GONE
                        }
                    }
                }
            }, 100)

        }catch (e:Exception){
            // Any exception during binding goes to GovCommon.handleException, and the row keeps
            // whatever was bound before the failure.
            GovCommon.handleException(e);
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_content_calendar, parent, false)
        return ViewHolder(root)
    }
    class ViewHolder(root: View) : RecyclerView.ViewHolder(root)
    interface IItemOnClickListener {
        fun onEditCalendar(entity : ContentCalendarObject)
        fun onDeleteCalendar(entity: ContentCalendarObject, pos: Int)
    }
}
