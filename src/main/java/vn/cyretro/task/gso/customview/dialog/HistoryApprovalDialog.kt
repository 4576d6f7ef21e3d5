/*
 * Dialog showing a task's approval history. At first only the first entry is listed, and a "more"
 * link expands the list to every entry. newInstance copies in the caller's entries while skipping
 * those whose status is the OUT_DATE code. initView then chooses between a no-data message and the
 * list. The RecyclerView adapter is given the same mutable list that the "more" handler later
 * refills, so the expansion needs only a change notification.
 */
package vn.cyretro.task.gso.customview.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.task.ReasonApprovalEntity
import vn.cyretro.task.gso.ui.task.TaskStatusEnum
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.HistoryApprovalViewHolder

class HistoryApprovalDialog : BaseDialogFragment() {
    /**
     * Filled by newInstance with the entries to show; an empty list makes initView show the
     * no-data view.
     */
    var items: ArrayList<ReasonApprovalEntity> = arrayListOf()
    var adapter = MultiTypeAdapter()

    override fun getLayoutId(): Int {
        return R.layout.dialog_history_approval
    }

    /**
     * Screen width minus the dimen_20 resource in pixels.
     */
    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(
            context!!
        ) - resources.getDimensionPixelOffset(
            R.dimen.dimen_20
        )
    }

    override fun initView(view: View) {
        try {
            val lnContent = view.findViewById<LinearLayout>(R.id.lnContent)
            val tvNoData = view.findViewById<TextView>(R.id.tvNoData)
            if (items.isNotEmpty()) {
                tvNoData.visibility = View.GONE
                lnContent.visibility = View.VISIBLE
                val showItems = mutableListOf<ReasonApprovalEntity>()
                // Only the first entry is shown at the start; the rest appear after tapping
                // tvMore.
                showItems.add(items[0])
                val rvData = view.findViewById<RecyclerView>(R.id.rvData)
                val ivCancel = view.findViewById<AppCompatImageView>(R.id.ivCancel)
                val tvMore = view.findViewById<AppCompatTextView>(R.id.tvMore)
                ivCancel.setOnClickListener {
                    dismissAllowingStateLoss()
                }
                rvData.layoutManager = LinearLayoutManager(context)
                rvData.setHasFixedSize(true)
                adapter.register(ReasonApprovalEntity::class.java, HistoryApprovalViewHolder())
                // The adapter keeps this list object, so the later clear and addAll in the tvMore
                // listener change what it shows.
                adapter.items = showItems
                rvData.adapter = adapter

                // The link shows the hidden count, for example four entries give the "more" string
                // followed by "(3)".
                if (items.size > 1) {
                    tvMore.visibility = View.VISIBLE
                    tvMore.text = String.format(
                        "%s %s",
                        getString(R.string.more),
                        "(" + (items.size - 1) + ")"
                    )
                } else {
                    // INVISIBLE rather than GONE keeps the link's space in the layout.
                    tvMore.visibility = View.INVISIBLE
                }

                // Replaces the single shown entry with all of them, redraws the list and hides the
                // link so it cannot be used twice.
                tvMore.setOnClickListener {
                    showItems.clear()
                    showItems.addAll(items)
                    adapter.notifyDataSetChanged()
                    tvMore.visibility = View.INVISIBLE
                }

            } else {
                tvNoData.visibility = View.VISIBLE
                lnContent.visibility = View.GONE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(items: ArrayList<ReasonApprovalEntity>): HistoryApprovalDialog {
            return HistoryApprovalDialog().apply {
                for (item in items) {
                    // Entries with a null status are kept, and only those matching the OUT_DATE
                    // code are dropped.
                    if (item.status == null || item.status != TaskStatusEnum.OUT_DATE.codeInt) {
                        this.items.add(item)
                    }
                }
            }
        }
    }
}
