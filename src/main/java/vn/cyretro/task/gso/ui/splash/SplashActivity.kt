/*
 * Shows the splash layout under a light, full status bar, then picks the next screen from a stored
 * cookie. A non-empty cookie leads to MainActivity and anything else leads to LoginActivity, each
 * passed to subscribeWithDelay with a 1500 millisecond delay.
 */
package vn.cyretro.task.gso.ui.splash

import android.content.Intent
import android.view.View
import java.util.concurrent.TimeUnit
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.ui.login.LoginActivity
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

class SplashActivity : BaseActivity<SplashPresenter>() {
    override fun initView() {
        try {
            GovCommon.setFullStatusBarLight(this)
            GovCommon.setHeightStatusBar(this, findViewById<View>(R.id.viewStatusBar))
            val cookie: String? = PreferenceHelper.getInstance().get("COOKIE", String::class.java)
            // A null cookie and an empty string both fail this check and lead to the login screen.
            if (cookie?.isNotEmpty() == true) {
                subscribeWithDelay(1500, TimeUnit.MILLISECONDS) {
                    val myIntent = Intent(this, MainActivity::class.java)
                    startActivity(myIntent)
                    // Finishing the splash means Back on the next screen does not return here.
                    finish()
                }
            } else {

                subscribeWithDelay(1500, TimeUnit.MILLISECONDS) {
                    val myIntent = Intent(this, LoginActivity::class.java)
                    startActivity(myIntent)
                    finish()
                }
            }
        } catch (ex: Exception) {
            // If setup throws before scheduling, no screen change is queued.
            GovCommon.handleException(ex)
        }
    }

    override fun getPresenter(): SplashPresenter = SplashPresenter()

    override fun getLayoutId(): Int = R.layout.activity_splash

}
