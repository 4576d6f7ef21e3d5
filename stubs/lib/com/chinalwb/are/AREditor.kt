// Stand-in for the are library's AREditor (not served by any registry here): a rich-text editor (AREditText) with its ARE_Toolbar, which the caller places.
package com.chinalwb.are

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.chinalwb.are.android.inner.Html
import com.chinalwb.are.styles.toolbar.ARE_Toolbar

class AREditor @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    @JvmField
    val mAre = AREditText(context)

    /** Not attached here: callers add it to a container of their own. */
    private val mToolbar = ARE_Toolbar(context)

    init {
        addView(mAre, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mAre.toolbar = mToolbar
        mToolbar.editText = mAre
    }

    fun getmToolbar(): ARE_Toolbar = mToolbar

    /** Loads [html] into the editor as styled text. */
    fun fromHtml(html: String) {
        mAre.setText(Html.fromHtml(html))
    }
}
