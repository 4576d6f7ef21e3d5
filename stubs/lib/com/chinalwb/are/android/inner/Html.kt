// Stand-in for the are library's Html (not served by any registry here): converts HTML to styled text with android.text.Html.
package com.chinalwb.are.android.inner

import android.text.Spanned

object Html {
    /** A null [source] reads as empty text. */
    @JvmStatic
    @JvmOverloads
    fun fromHtml(source: String?, flags: Int = android.text.Html.FROM_HTML_MODE_LEGACY): Spanned =
        android.text.Html.fromHtml(source ?: "", flags)
}
