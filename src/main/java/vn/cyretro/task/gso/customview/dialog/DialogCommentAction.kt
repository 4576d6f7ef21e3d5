/*
 * Bottom sheet listing actions on a comment (reply, copy, edit, delete) and reporting the tapped
 * one to a caller-supplied callback. The caller builds it with the two ownership flags and
 * registers the callback through setConsumer before showing it. When the view is ready, initView
 * wires the click listeners and then setUpView hides the rows the user may not use. Every tap
 * disables the tapped row and closes the sheet, so each sheet reports at most one action.
 */
package vn.cyretro.task.gso.customview.dialog

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.BaseBottomSheetDialogFragment
import vn.cyretro.task.gso.enums.CommentActionEnum
import vn.cyretro.task.gso.utils.GovCommon

class DialogCommentAction(
    private val isTaskOwner: Boolean = false,
    private val isCommentOwner: Boolean = false
) : BaseBottomSheetDialogFragment() {

    /**
     * Optional receiver of the chosen action; when it is null a tap still closes the sheet.
     */
    private var consumer: ((CommentActionEnum) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_comment_action
    }

    /**
     * Calls the callback before dismissing, so the caller gets the action while this fragment is
     * still attached.
     */
    private fun callbackAndDismiss(action: CommentActionEnum) {
        consumer?.invoke(action)
        dismissAllowingStateLoss()
    }

    /**
     * Comment owner gets edit and delete, a task owner who does not own the comment gets delete
     * only, and anyone else gets neither. Reply and copy are left as the layout declares them.
     */
    private fun setUpView(isTaskOwner: Boolean, isCommentOwner: Boolean) {
        if (isCommentOwner) {
            requireView().findViewById<LinearLayout>(R.id.lnEdit).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnDelete).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.lnEdit).visibility = View.GONE
            if (isTaskOwner) {
                requireView().findViewById<LinearLayout>(R.id.lnDelete).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnDelete).visibility = View.GONE
            }
        }

    }


    override fun initView(rootView: View) {
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            GovCommon.disableView(it)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnReply).setOnClickListener {
            GovCommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.REPLY)
        }

        requireView().findViewById<LinearLayout>(R.id.lnEdit).setOnClickListener {
            GovCommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.EDIT)
        }

        requireView().findViewById<LinearLayout>(R.id.lnCopy).setOnClickListener {
            GovCommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.COPY)
        }

        requireView().findViewById<LinearLayout>(R.id.lnDelete).setOnClickListener {
            GovCommon.disableView(it)
            callbackAndDismiss(CommentActionEnum.DELETE)
        }

        // Runs after the listeners are set, so hidden rows still have listeners but cannot be
        // tapped.
        setUpView(isTaskOwner, isCommentOwner)

    }

    /**
     * Returns this so the call can be chained onto the constructor before showing the sheet.
     */
    fun setConsumer(consumer: ((CommentActionEnum) -> Unit)?): DialogCommentAction {
        this.consumer = consumer
        return this
    }
}
