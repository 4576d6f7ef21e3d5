/*
 * Shows a dialog that collects a comment and, when approving, a star rating, then passes both to a
 * callback. newInstance stores the task id, the mode and the callback, and initView later reads
 * them. initView requests the rating limit for the task, sets the labels and rating bar for the
 * chosen mode, and wires the send and close buttons. After each edit the send button is enabled
 * only while the comment field has text. User-set ratings above the fetched limit are pulled back
 * down to it.
 */
package vn.cyretro.task.gso.customview.dialog

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import kotlinx.android.synthetic.main.dialog_reason_approval.*

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

class ReasonApprovalDialog : BaseDialogFragment() {
    /**
     * Stays 0 until the rating request succeeds, and a null response also gives 0; while it is 0,
     * any star the user picks is reset to 0.
     */
    var maxRate: Int = 0
    var taskId: Int? = null
    var isAcceptApproval: Boolean = true

    /**
     * Gets the comment text and the rating truncated to Int; when declining, the bar is hidden and
     * its current rating is still passed.
     */
    var consumer: ((String, Int) -> Unit)? = null

    companion object {
        fun newInstance(taskId: Int?, isAcceptApproval: Boolean, consumer: ((String, Int) -> Unit)?): ReasonApprovalDialog {
            val dialog = ReasonApprovalDialog()
            dialog.taskId = taskId
            dialog.isAcceptApproval = isAcceptApproval
            dialog.consumer = consumer
            return dialog
        }
    }


    /**
     * Dialog width is the screen width minus the dimen_20 offset; context!! throws if the fragment
     * is not attached.
     */
    override fun getLayoutWidth() = GovCommon.getScreenWidth(context!!) - resources.getDimensionPixelOffset(R.dimen.dimen_20)

    override fun initView(view: View) {
        try {
            // The limit comes back through this callback, so a user who rates before it arrives is
            // clamped against 0.
            ServiceBusiness.getRatingSetting(taskId, object : ICallbackResponse<Int> {
                override fun onSuccess(response: Int?) {
                    maxRate = response ?: 0
                }

                override fun onFail(error: String?) {
                }

                override fun onError(throwable: Throwable) {
                    // without the limit no star can be given: tell the user
                    if (isAcceptApproval) showToastError(mActivity.getString(R.string.ApplicationError))
                }
            })
            // The clamp runs only when change is true, so the reset made on the next lines does
            // not trigger it again; for example, with maxRate 3, tapping 5 sets the rating to 3
            // and shows a toast naming 3.
            ratingBar.setOnRatingBarChangeListener { ratingBar, rate, change ->
                if (change) {
                    //Nếu rate lớn hơn số ngôi sao mặc định gán ở màn cài đặt thì set lại star là số ngôi sao mặc định
                    if (rate > maxRate) {
                        ratingBar.rating = maxRate.toFloat()
                        showToastError(getString(R.string.max_rate_star, maxRate))
                    }
                }
            }
            // Approval shows the rating bar and approve labels; decline hides the bar and shows
            // cancel labels.
            if (isAcceptApproval) {
                tvSendReason.setBackgroundResource(R.drawable.bg_approval_radius)
                tvSendReason.text = getString(R.string.bottom_tab_approve)
                tvTitleApproval.text = getString(R.string.approval_task)
                edInputComment.hint = getString(R.string.enter_comments)
                ratingBar.visibility = View.VISIBLE
            } else {
                tvSendReason.setBackgroundResource(R.drawable.bg_approval_decline_radius)
                tvSendReason.text = getString(R.string.cancel)
                tvTitleApproval.text = getString(R.string.cancel_approval_task)
                edInputComment.hint = getString(R.string.enter_reason_cancel_approval)
                ratingBar.visibility = View.GONE
            }

            // mở keyboard khi bắt đầu và tự nhảy con trỏ vào edittext
            Handler().postDelayed({
                KeyboardUtils.showKeyboardWithEditText(edInputComment)
            }, 400)

            edInputComment.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.isNullOrEmpty()) {
                        tvSendReason.isEnabled = false
                        tvSendReason.alpha = 0.5f
                    } else {
                        tvSendReason.isEnabled = true
                        tvSendReason.alpha = 1f
                    }
                }
            })
            tvSendReason.setOnClickListener {
                // toInt drops fractions, so a rating of 2.5 is sent as 2.
                consumer?.invoke(edInputComment.text.toString(), ratingBar.rating.toInt())
                dismissAllowingStateLoss()
            }
            ivCancel.setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            // An exception anywhere above stops the remaining setup, so later listeners may never
            // be attached.
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_reason_approval
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
