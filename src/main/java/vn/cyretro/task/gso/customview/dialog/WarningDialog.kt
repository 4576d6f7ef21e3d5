/*
 * Shows a warning whose title and HTML message are saved in the fragment arguments by newInstance
 * and read back through the title and message getters. initView fills the text views from those
 * getters and wires both close controls to dismiss the dialog.
 */
package vn.cyretro.task.gso.customview.dialog

import android.os.Bundle
import android.text.Html
import android.view.View

import kotlinx.android.synthetic.main.dialog_warning.*

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.utils.GovCommon

class WarningDialog : BaseDialogFragment() {
    // kept in the arguments, so that a dialog recreated by the system (e.g. rotation) shows them again
    val title: String? get() = arguments?.getString(TITLE_ARG)
    val message: String? get() = arguments?.getString(MESSAGE_ARG)

    companion object {
        private const val TITLE_ARG = "TITLE_ARG"
        private const val MESSAGE_ARG = "MESSAGE_ARG"

        // Build the dialog through this factory, because the getters read only the arguments. Null
        // values are stored as null and fall back to defaults in initView.
        fun newInstance(title: String?, message: String?): WarningDialog {
            val dialog = WarningDialog()
            dialog.arguments = Bundle().apply {
                putString(TITLE_ARG, title)
                putString(MESSAGE_ARG, message)
            }
            return dialog
        }
    }

    /**
     * hàm dùng để điều khiển width cho dialog
     *
     * */
    override fun getLayoutWidth(): Int {
        // The width is four fifths of the screen, multiplied before the integer division: 1080 px
        // gives 1080 * 4 / 5 = 864.
        return GovCommon.getScreenWidth(context!!) * 4 / 5
    }

    /**
     * Layout của dialog
     *
     */
    override fun getLayoutId(): Int {
        return R.layout.dialog_warning
    }

    /**
     * hàm thiết lập view
     *
     * */
    override fun initView(view: View) {
        try {
            // A null title falls back to the warning_dialog string.
            tvTitleWarning.text = title ?: getString(R.string.warning_dialog)
            // The message is parsed as HTML, and a null message shows as empty text.
            tvContent.text = Html.fromHtml(message ?: "")
            btnClose.setOnClickListener {
                // Dismissing while allowing state loss avoids the exception a plain dismiss would
                // throw after the state is saved.
                dismissAllowingStateLoss()
            }
            ivClose.setOnClickListener { dismissAllowingStateLoss() }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hàm hủy view
     *
     * */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
