/*
 * Bottom-sheet dialog offering download, edit and delete for a calendar item. A tap on any option
 * passes the tapped row to GovCommon.disableView, reports the matching ActionEnum to the consumer
 * given to setConsumer, then dismisses the sheet. Edit and delete are hidden unless
 * isHasAddPermission is true, and newInstance sets that flag on creation.
 */
package vn.cyretro.task.gso.ui.main.calendar.dialog

import android.view.View
import android.widget.LinearLayout
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.BaseBottomSheetDialogFragment
import vn.cyretro.task.gso.utils.GovCommon

class DialogCalendarAction : BaseBottomSheetDialogFragment() {
    /**
     * Null until setConsumer is called, and while it is null a tap reports nothing but still
     * dismisses the sheet.
     */
    private var consumer: ((ActionEnum) -> Unit)? = null
    var isHasAddPermission = false

    override fun initView(rootView: View) {
        requireView().findViewById<LinearLayout>(R.id.lnDownload).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(ActionEnum.DOWNLOAD)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnEdit).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(ActionEnum.EDIT)
            dismissAllowingStateLoss()
        }
        // The flag is read here, so it must be set before initView runs. The delete listener below
        // is still attached to the hidden row.
        if (!isHasAddPermission) {
            requireView().findViewById<LinearLayout>(R.id.lnDelete).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnEdit).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.lnDelete).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(ActionEnum.DELETE)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setConsumer(consumer: ((ActionEnum) -> Unit)?): DialogCalendarAction {
        this.consumer = consumer
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_calendar_action
    }

    companion object {
        fun newInstance(isHasAddPermission: Boolean): DialogCalendarAction {
            val dialog = DialogCalendarAction()
            dialog.isHasAddPermission = isHasAddPermission
            return dialog
        }
    }
}
