/*
 * Confirm-style dialog showing an optional title, an HTML-formatted message and accept and cancel
 * buttons whose text and colour the caller may override. Callers fill the public fields, usually
 * through newInstance, and must assign onClickAccept before the accept button is tapped. initView
 * copies these fields into the layout once the view exists, so changing them later does not update
 * a dialog that is already showing. Exceptions while binding are passed to
 * GovCommon.handleException instead of being thrown.
 */
package vn.cyretro.task.gso.customview.dialog

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.utils.GovCommon

class DialogMessage : BaseDialogFragment() {
    var title: String? = null
    var message: String? = null
    var textCancel: String? = null
    var textAccept: String? = null
    /**
     * Colour resource ids, not colour values; setProperties resolves them through
     * ContextCompat.getColor.
     */
    var textCancelColor: Int = R.color.textBlack
    var textAcceptColor: Int = R.color.textBlack
    /**
     * lateinit, so tapping accept before this is assigned throws; that listener runs outside the
     * try block in initView.
     */
    lateinit var onClickAccept: OnClickAccept


    override fun getLayoutId(): Int {
        return R.layout.dialog_logout_fragment
    }

    /**
     * Screen width minus the dimen_52 resource in pixels, leaving a margin around the dialog.
     */
    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(
            context!!
        ) - resources.getDimensionPixelOffset(
            R.dimen.dimen_52
        )
    }

    override fun initView(view: View) {
        try {
            requireView().findViewById<TextView>(R.id.tvMessage).text =
                HtmlCompat.fromHtml(
                    message ?: "",
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
            // title?.isNotEmpty() is null for a null title, so both a null and an empty title fall
            // to the else branch and the title view is hidden.
            when (title?.isNotEmpty()) {
                true -> {
                    requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitle).text = title
                }
                else -> requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tvAccept).setOnClickListener {
                onClickAccept.onClickAccept()
                this.dismiss()
            }
            requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                this.dismiss()
            }
            setProperties()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Cancel and accept text is replaced only when it is non-null, keeping the layout's default
     * text otherwise. The colour is always applied, defaulting to textBlack.
     */
    fun setProperties() {
        textCancel?.let { requireView().findViewById<TextView>(R.id.tvCancel).text = it }
        requireView().findViewById<TextView>(R.id.tvCancel)
            .setTextColor(ContextCompat.getColor(context!!, textCancelColor))

        textAccept?.let { requireView().findViewById<TextView>(R.id.tvAccept).text = it }
        requireView().findViewById<TextView>(R.id.tvAccept)
            .setTextColor(ContextCompat.getColor(context!!, textAcceptColor))
    }

    interface OnClickAccept {
        fun onClickAccept()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(title: String?, message: String?) =
            DialogMessage().apply {
                this.title = title
                this.message = message
            }
    }

}
