/*
 * A clickable span drawn in the textBlue color without underline, plus a helper that appends text
 * to a builder and covers it with such a span.
 */
package vn.cyretro.task.gso.customview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon

class TagEditTextSpan(val context: Context, val consumer: ((String) -> Unit)? = null) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The callback always receives an empty string, not the clicked text.
        consumer?.invoke("")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color =
            ContextCompat.getColor(context, R.color.textBlue)
    }

    companion object {
        /**
         * The span runs from startPos to the new end; builder "Hi " with startPos 3 and text "tag"
         * gives 3 to 6. Exclusive flags keep later insertions at either edge out of the span, and
         * the span has no consumer, so clicks do nothing.
         */
        fun addText(context: Context, ssb: SpannableStringBuilder, startPos: Int, text: String) {
            try {
                ssb.append(text)
                ssb.setSpan(
                    TagEditTextSpan(context),
                    startPos,
                    ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                // A startPos past the length makes setSpan throw after the text is already
                // appended.
                GovCommon.handleException(e)
            }
        }
    }
}
