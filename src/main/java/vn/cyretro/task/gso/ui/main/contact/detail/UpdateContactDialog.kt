/*
 * Shows a confirmation dialog and reports the user's choice through the consumer callback: true
 * for the cancel button, false for the accept button. Each click disables the tapped view, calls
 * the callback and then dismisses the dialog. The dialog's width is the screen width less 50 dp.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

import android.view.View
import android.widget.TextView

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.utils.GovCommon

class UpdateContactDialog(val consumer: (isCancel: Boolean) -> Unit) : BaseDialogFragment() {
    // the system re-creates a shown dialog through this one (after a rotation; the screen that showed it is replaced then)
    constructor() : this({})

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_contact
    }

    override fun initView(view: View) {
        // Any exception raised while looking up the views or attaching the listeners goes to
        // GovCommon.handleException instead of propagating out of initView.
        try {
            // requireView() throws if the fragment has no view yet; the catch below absorbs that
            // case.
            requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                GovCommon.disableView(it)
                consumer(true)
                dismiss()
            }
            requireView().findViewById<TextView>(R.id.tvAccept).setOnClickListener {
                GovCommon.disableView(it)
                // Passing false marks the accept path, so the callback treats false as
                // confirmation.
                consumer(false)
                dismiss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(mActivity) - GovCommon.convertDpToPx(50f, mActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
