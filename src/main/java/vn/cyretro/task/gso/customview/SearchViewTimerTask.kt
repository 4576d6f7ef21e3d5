/*
 * Timer task that, on each run, shows the search view's clear icon only when its text is non-empty
 * and passes the current text to the view's text-change callback, if one is set.
 */
package vn.cyretro.task.gso.customview

import android.app.Activity
import android.content.Context
import android.view.View
import java.util.TimerTask
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.StringUtility

class SearchViewTimerTask(val context: Context, val searchView: SearchView) : TimerTask() {
    override fun run() {
        (context as? Activity)?.runOnUiThread(Runnable {
            try {
                searchView.ivClear.visibility = if (StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) View.GONE
                else View.VISIBLE
                if (searchView.onTextChangeConsumer != null)
                    searchView.onTextChangeConsumer?.invoke(searchView.etSearch.text.toString())
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        })
    }
}
