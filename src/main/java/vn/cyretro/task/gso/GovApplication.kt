/*
 * Application subclass that publishes itself through the static mInstance on creation; reading
 * mInstance before onCreate runs throws, since it is lateinit.
 */
package vn.cyretro.task.gso

import android.app.Application
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.utils.PreferenceHelper

class GovApplication : Application() {
    companion object {
        lateinit var mInstance: GovApplication
    }

    var currentActivity: BaseActivity<*>? = null

    private fun init(app: GovApplication) {
        mInstance = app
    }

    override fun onCreate() {
        super.onCreate()
        init(this)
        // Runs after init, so mInstance is already assigned when this is called.
        PreferenceHelper.getInstance()
    }

}
