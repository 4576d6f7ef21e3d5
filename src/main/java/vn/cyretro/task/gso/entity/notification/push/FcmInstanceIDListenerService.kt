/*
 * Marks the device for re-registration in preferences when Firebase refreshes its token, then asks
 * LoginModel to check registration.
 */
package vn.cyretro.task.gso.entity.notification.push

import com.google.firebase.iid.FirebaseInstanceIdService
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

class FcmInstanceIDListenerService : FirebaseInstanceIdService() {
    private val TAG = "FcmInstanceIDListener"

    override fun onTokenRefresh() {
        try {
            super.onTokenRefresh()
            //Nếu token của máy bị thay đổi thì sẽ đăng ký lại thiết bị
            PreferenceHelper.getInstance().put("NEED_REGISTER_DEVICE", true)
            // Separate catch: a failing registration check still leaves the flag already stored.
            try {
                LoginModel().checkRegisterDevice()
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        } catch (ex: Exception) {
            // Catches failures from the superclass call or the preference write.
            GovCommon.handleException(ex)
        }
    }
}
