// Stand-in for the are library's ARE_Toolbar (not served by any registry here): bold/italic/underline buttons that style the editor's text, and an attachment count line.
package com.chinalwb.are.styles.toolbar

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Editable
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.chinalwb.are.AREditText

@Suppress("ClassName")
class ARE_Toolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** A text style with its button: when checked, typed text gets it. */
    private class Style(val button: TextView, val newSpan: () -> Any, val matches: (Any) -> Boolean) {
        var checked = false
    }

    /** The editor the buttons act on; set by AREditor. */
    var editText: AREditText? = null

    private val styleRow = LinearLayout(context)
    private val countView = TextView(context)
    private val styles = listOf(
        Style(button("B", Typeface.BOLD), { StyleSpan(Typeface.BOLD) }, { it is StyleSpan && it.style == Typeface.BOLD }),
        Style(button("I", Typeface.ITALIC), { StyleSpan(Typeface.ITALIC) }, { it is StyleSpan && it.style == Typeface.ITALIC }),
        Style(button("U", Typeface.NORMAL).apply { paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG }, { UnderlineSpan() }, { it is UnderlineSpan })
    )

    init {
        orientation = VERTICAL
        styles.forEach { style ->
            style.button.alpha = 0.4f
            style.button.setOnClickListener { toggle(style) }
            styleRow.addView(style.button)
        }
        addView(styleRow)
        countView.visibility = GONE
        addView(countView)
    }

    private fun button(label: String, typeface: Int): TextView = TextView(context).apply {
        text = label
        setTypeface(Typeface.DEFAULT, typeface)
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad * 2, pad, pad * 2, pad)
    }

    /** The normal toolbar has only the style buttons; the other one also shows the attachment counts. */
    fun useNormalStyle(normal: Boolean) {
        countView.visibility = if (normal) GONE else VISIBLE
    }

    fun showStyle(show: Boolean) {
        styleRow.visibility = if (show) VISIBLE else GONE
    }

    fun setTextCountAttach(fileCount: Int, cameraCount: Int, imageCount: Int) {
        countView.text = "Files: $fileCount  Camera: $cameraCount  Images: $imageCount"
    }

    /** Gives the checked styles to text[start, end) (called by the editor for typed text). */
    fun applyCheckedStyles(text: Editable, start: Int, end: Int) {
        styles.filter { it.checked }.forEach { text.setSpan(it.newSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    /** Switches a style and applies it to (or removes it from) the selected text. */
    private fun toggle(style: Style) {
        style.checked = !style.checked
        style.button.alpha = if (style.checked) 1f else 0.4f
        val editor = editText ?: return
        val text = editor.text ?: return
        val start = editor.selectionStart
        val end = editor.selectionEnd
        if (start >= end) return
        if (style.checked) {
            text.setSpan(style.newSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            text.getSpans(start, end, Any::class.java).filter(style.matches).forEach { span ->
                val spanStart = text.getSpanStart(span)
                val spanEnd = text.getSpanEnd(span)
                text.removeSpan(span)
                if (spanStart < start) text.setSpan(style.newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (spanEnd > end) text.setSpan(style.newSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
