/*
 * Shows a dialog listing low, normal and high priority entries and hands the tapped entry to a
 * callback before closing. newInstance stores the preselected priority and the callback in fields.
 * When initView runs, it builds the list, marks the preselected entry and binds the same list to
 * the adapter. The window is pinned near the top of the screen by beforeCreateView, and its width
 * comes from getLayoutWidth.
 */
package vn.cyretro.task.gso.customview.dialog

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.drakeet.multitype.MultiTypeAdapter

import kotlinx.android.synthetic.main.dialog_priority.*

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.ObjectPopup
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.task.PriorityViewHolder

class PriorityDialog : BaseDialogFragment() {
    private val adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Typed as Any because MultiTypeAdapter takes a generic item list, which is why the selection
     * code checks each element's type.
     */
    private var items: ArrayList<Any> = arrayListOf()
    private var priority: ObjectPopup? = null

    private var consumer: ((ObjectPopup) -> Unit)? = null

    companion object {
        fun newInstance(
            priority: ObjectPopup?,
            consumer: ((ObjectPopup) -> Unit)? = null
        ): PriorityDialog {
            val dialog = PriorityDialog()
            dialog.priority = priority
            dialog.consumer = consumer
            return dialog
        }

        /**
         * Builds an entry equal to the list's normal item with selection off, and needs only a
         * Context, not a dialog instance.
         */
        fun createDefaultItem(context: Context): ObjectPopup {
            return ObjectPopup(
                context.getString(R.string.normal),
                null,
                EPriority.NORMAL.value,
                false,
                R.drawable.bg_border_priority_normal
            )
        }
    }

    private fun getDataPriority(): ArrayList<ObjectPopup> {
        val listPriority = arrayListOf(
            ObjectPopup(
                getString(R.string.low),
                null,
                EPriority.LOW.value,
                false,
                R.drawable.bg_border_priority_low
            ),
            ObjectPopup(
                getString(R.string.normal),
                null,
                EPriority.NORMAL.value,
                false,
                R.drawable.bg_border_priority_normal
            ),
            ObjectPopup(
                getString(R.string.high),
                null,
                EPriority.HIGH.value,
                false,
                R.drawable.bg_border_priority_high
            )
        )
        return listPriority
    }

    /**
     * xử lý nếu option được tích trước đó
     * nếu option null thì chọn mặc định mục đầu tiên
     */
    private fun processSelectPriority() {
        try {
            if (priority == null) {
                // When no priority was passed, the first entry (low, not normal) is marked.
                if (items[0] is ObjectPopup) {
                    (items[0] as ObjectPopup).isSelected = true
                }
            } else {
                items.forEach {
                    // Matches by code, so each entry sharing the passed code is marked and none is
                    // marked when nothing matches.
                    if (it is ObjectPopup && it.code == priority?.code) {
                        it.isSelected = true
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun beforeCreateView() {
        super.beforeCreateView()
        dialog?.window?.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        dialog?.window?.attributes?.apply {
            // With TOP gravity, y is an offset down from the top edge, here 150dp converted to
            // pixels for the activity's density.
            y = GovCommon.convertDpToPx(150f, mActivity)
        }
    }

    override fun getLayoutWidth(): Int {
        // For example, a 1080px screen and a 120px avatar_medium dimension give a 960px wide
        // dialog.
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.avatar_medium)
    }

    override fun initView(view: View) {
        try {
            items.addAll(getDataPriority())

            // Must run after the list is filled and before binding, so view holders see the
            // selection flags.
            processSelectPriority()

            rvData.layoutManager = LinearLayoutManager(context)
            adapter.register(
                ObjectPopup::class.java,
                PriorityViewHolder(context!!) {
                    consumer?.invoke(it)
                    // Dismisses after the callback runs, even when no callback was given.
                    dismissAllowingStateLoss()
                }
            )
            adapter.items = items
            rvData.adapter = adapter
            ivCancel.setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_priority
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
