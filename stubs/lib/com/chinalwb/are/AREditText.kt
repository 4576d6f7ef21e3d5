// Stand-in for the are library's AREditText (not served by any registry here): an EditText whose text is read back as HTML, typing in the styles switched on in its toolbar.
package com.chinalwb.are

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import com.chinalwb.are.styles.toolbar.ARE_Toolbar

class AREditText(context: Context) : AppCompatEditText(context) {

    /** Set by AREditor; its checked styles are given to newly typed text. */
    var toolbar: ARE_Toolbar? = null

    /** The text as HTML, one <p> per paragraph. */
    val html: String
        get() = Html.toHtml(editableText, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val editable = text
                if (count > 0 && editable != null) {
                    toolbar?.applyCheckedStyles(editable, start, start + count)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
