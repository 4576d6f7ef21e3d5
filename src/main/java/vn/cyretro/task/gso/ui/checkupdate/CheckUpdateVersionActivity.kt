/*
 * Shows an app-update prompt. initView first reads a JSON CheckClientVersionRes and a force flag
 * from the intent. It then fills in the release notes and title, and finally wires the two
 * buttons. "Update now" opens the store page for this package and finishes the activity. "Skip"
 * goes back. When the update is forced, Skip is hidden and the back press is ignored, so the store
 * link is the only way out.
 */
package vn.cyretro.task.gso.ui.checkupdate

import android.content.Intent
import android.net.Uri
import android.view.View
import com.chinalwb.are.android.inner.Html
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_check_update_version.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.entity.CheckClientVersionRes
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.extensions.onClick

class CheckUpdateVersionActivity : BaseActivity<CheckUpdateVersionPresenter>(), ICheckUpdate.ICheckUpdateView {
    /**
     * Stays null when the extra is missing, since Gson returns null for null input; bindView then
     * leaves the release notes empty.
     */
    private var response: CheckClientVersionRes? = null
    private var isForceUpdate = false

    override fun getLayoutId(): Int {
        return R.layout.activity_check_update_version
    }

    override fun getPresenter(): CheckUpdateVersionPresenter {
        return CheckUpdateVersionPresenter(this, compositeDisposable)
    }

    override fun initView() {
        GovCommon.setFullStatusBar(this)
        getDataIntent()

        bindView()

        addListener()
    }

    private fun addListener() {
        try {
            tvUpdateNow.onClick {
                // Fills the package name into the market URL format string and opens it with
                // ACTION_VIEW.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            String.format(
                                getString(R.string.appirator_market_url),
                                packageName
                            )
                        )
                    )
                )
                finish()

            }

            tvSkip.onClick {
                onBackPressed()

            }
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
        }
    }

    private fun bindView() {
        try {
            if (response != null) {
                // whatNew is rendered as HTML, so tags from the server show as formatting.
                tvWhatNews.text = Html.fromHtml(response?.whatNew, 0)
            }

            if (isForceUpdate) {
                tvSkip.visibility = View.GONE
            } else {
                tvSkip.visibility = View.VISIBLE
            }

            // Puts the app name, in upper case, into the update_new_version format string.
            tvTitle.text = String.format(
                getString(R.string.update_new_version),
                getString(R.string.app_name).toUpperCase()
            )
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
        }
    }

    private fun getDataIntent() {
        try {
            val responseJson = intent.getStringExtra("EXTRA_CHECK_CLIENT_RES")
            response = Gson().fromJson(responseJson, CheckClientVersionRes::class.java)
            // Defaults to false, so without the extra the prompt can be skipped.
            isForceUpdate = intent.getBooleanExtra("EXTRA_FORCE_UPDATE", false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onBackPressed() {
        // For a forced update, back does nothing, and the activity stays open until the store is
        // opened.
        if (!isForceUpdate) {
            super.onBackPressed()
        }
    }
}
