/*
 * Shows a popup with an optional title and a vertical list of ObjectPopup entries. onViewCreated
 * binds the RecyclerView and title views, which setData and setTitle then use, so both calls need
 * it to have run first. setData builds a fresh adapter, marks the preselected entry and attaches
 * the adapter to the list. A tapped row is passed to the registered filter listener, and then the
 * popup closes.
 */
package vn.cyretro.task.gso.customview.popupwindow

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.view.BasePopupWindow
import vn.cyretro.task.gso.entity.ObjectPopup
import vn.cyretro.task.gso.utils.GovCommon

class ListPopup(context: Context) : BasePopupWindow(context) {

    lateinit var rvPopupList: RecyclerView
    lateinit var tvTitle: TextView
    /**
     * Stays null until setOnClickItemTabFilter is called; while it is null, row taps are ignored
     * and the popup stays open.
     */
    private var onClickItemTabFilter: OnClickItemTabFilter? = null
    private var adapter: ListPopupAdapter? = null

    override fun onCreate() {
    }

    override fun getLayout(): Int {
        return R.layout.popup_list_select
    }

    override fun onViewCreated(rootView: View) {
        try {
            rvPopupList = rootView.findViewById(R.id.rvPopupList)
            tvTitle = rootView.findViewById(R.id.tvTitle)
            rvPopupList.layoutManager = LinearLayoutManager(context)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    override fun initView(rootView: View) {
    }

    fun onClick(view: View) {

    }

    private val onClickItem = object : ListPopupAdapter.OnClickItem {
        override fun onClickItem(item: String, position: Int) {
            try {
                if (onClickItemTabFilter != null) {
                    onClickItemTabFilter!!.onClickItemTabFilter(item, position)
                    // The popup is dismissed only after the listener has returned without
                    // throwing.
                    dismiss()
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    fun setData(stringList: MutableList<ObjectPopup>, selectedOption: ObjectPopup? = null) {
        try {
            // A new adapter is made on each call, so any earlier adapter and its click wiring are
            // replaced.
            adapter = ListPopupAdapter(context, onClickItem)
            // Mark the first entry whose code matches the selected option
            selectedOption?.run {
                for (objectPopup in stringList) {
                    // Only the matching entry is flagged; isSelected on the other entries is left
                    // as it was.
                    if (objectPopup.code == this.code) {
                        objectPopup.isSelected = true
                        break
                    }
                }
            }
            adapter?.setData(stringList)
            rvPopupList.adapter = adapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    fun setOnClickItemTabFilter(onClickItemTabFilter: OnClickItemTabFilter) {
        this.onClickItemTabFilter = onClickItemTabFilter
    }

    fun setTitle(titleString: String?) {
        // A null title hides the header completely, while an empty string still leaves it visible.
        titleString?.run {
            tvTitle.text = titleString
            tvTitle.visibility = View.VISIBLE
        } ?: run {
            tvTitle.text = ""
            tvTitle.visibility = View.GONE
        }
    }

    interface OnClickItemTabFilter {
        fun onClickItemTabFilter(item: String, position: Int)
    }
}
