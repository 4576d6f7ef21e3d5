/*
 * Runs the home screen. On setup it registers for EventBus events, asks for notification
 * permission on Android 13 and later, and starts loading user info and a version check through the
 * presenter. It then places MainFragment in the main container. When the activity is opened from a
 * push notification, it reads the JSON payload from the intent and either broadcasts a schedule
 * event or opens the task detail screen, then asks the presenter to mark the notification as
 * viewed. Each mark-as-viewed, whether from a push or from an EventMarkNotifyAsView event, is
 * followed 1.5 seconds later by an EventDecreaseNotificationCount broadcast.
 */
package vn.cyretro.task.gso.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.customview.dialog.ISMACDialog
import vn.cyretro.task.gso.entity.CheckClientVersionRes
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.entity.task.ISMACResponse
import vn.cyretro.task.gso.events.EventCallBackNotification
import vn.cyretro.task.gso.events.EventDecreaseNotificationCount
import vn.cyretro.task.gso.events.EventMarkNotifyAsView
import vn.cyretro.task.gso.ui.checkupdate.CheckUpdateVersionActivity
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.ui.main.add.maincontent.MainFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.Navigator

/**
 * Mục đích : Màn hình home
 * "MainActivity"
 */
class MainActivity : BaseActivity<IMainContract.IMainPresenter>(), IMainContract.IMainView {
    override fun initView() {
        try {
            // Registration comes first so that onMarkNotificationAsViewed can receive
            // EventMarkNotifyAsView events once setup has run.
            EventBus.getDefault().register(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), which is
                // why this guard matches the @RequiresApi on checkNotificationPermission.
                checkNotificationPermission()
            }
            ServiceBusiness.getUserInfo()
            // The presenter answers asynchronously and may open CheckUpdateVersionActivity on top
            // of this screen through showDialogCheckUpdate.
            checkForceUpdate()
            GovCommon.setFullStatusBar(this, findViewById<View>(R.id.viewStatusBar))
            setStatusBarColor()
            mNavigator.replaceFragment(
                R.id.flMainContainer,
                MainFragment(),
                false,
                Navigator.ANIM_NONE,
                "MainFragment"
            )
            // Both delayed tasks run on the main thread after initView returns, in a fixed order:
            // push handling at 1500 ms, then the device registration check at 2500 ms. The
            // fragment transaction above is therefore issued before either of them.
            Handler(Looper.getMainLooper()).postDelayed({
                //  hàm này có tác dụng check có cần đăng ký lại thiết bị trên sever .net hay không
                LoginModel().checkRegisterDevice()
            }, 2500)
            Handler(Looper.getMainLooper()).postDelayed({
                processIntentFromPush()
            }, 1500)
        } catch (e: Exception) {
            // An exception in any step goes to GovCommon.handleException, and every step after the
            // one that threw is skipped.
            GovCommon.handleException(e)
        }
    }

    /**
     *  Mục đích : xử lý intent từ push notification (khi user click vào thông báo)
     */
    private fun processIntentFromPush() {
        try {
            if (intent == null) return

            // An intent without the FROM_PUSH extra falls back to false, so nothing below runs.
            val isFromPush = intent.getBooleanExtra("FROM_PUSH", false)
            if (isFromPush) {
                val pushData = intent.getStringExtra("PUSH_DATA_FROM_PUSH")
                if (pushData.isNullOrEmpty()) return
                // If the conversion throws, control jumps to the catch, and no navigation or
                // marking happens.
                val notify = GovCommon.convertJsonToObject(pushData, NotificationEntity::class.java)
                // Điều hướng dựa vào type
                navigateNotification(notify)
                // Marking depends on notificationID being present, but the calls send id (an empty
                // string when null) and notificationMongoID. If notificationMongoID is null, the
                // !! throws after the first call, the catch absorbs it, and the count decrease is
                // not scheduled.
                if (notify.notificationID != null) {
                    mPresenter.updateNotificationIsViewed(notify.id ?: "")
                    mPresenter.updateNotificationIsViewedV2(notify.notificationMongoID!!)
                    Handler(Looper.getMainLooper()).postDelayed({
                        decreaseNotificationCount()
                    }, 1500)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     *  Mục đích : điều hướng notification theo loại
     */
    private fun navigateNotification(notifyItem: NotificationEntity) {
        try {
            // Both schedule actions only broadcast EventCallBackNotification and return early. Any
            // other action, including null, falls through to the task detail screen.
            when (notifyItem.action) {
                "TasGov_Update_Working_Schedule" -> {
                    EventBus.getDefault().post(EventCallBackNotification())
                    return
                }

                "TasGov_Update_Working_Schedule_Edit" -> {
                    EventBus.getDefault().post(EventCallBackNotification())
                    return
                }
            }
            // taskID is parsed with toIntOrNull, so "42" becomes 42, while null, empty or
            // non-numeric text such as "A7" becomes null before it reaches
            // TaskDetailFragment.newBundle.
            AloneFragmentActivity
                .with(this)
                .parameters(
                    TaskDetailFragment.newBundle(
                        notifyItem.taskID?.toIntOrNull()
                    )
                )
                .start(TaskDetailFragment::class.java)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
    /**
     * Cập nhật trạng thái notification là đã đọc
     */
    @Subscribe
    fun onMarkNotificationAsViewed(event: EventMarkNotifyAsView) {
        try {
            // Makes the same two presenter calls and schedules the same delayed count decrease as
            // processIntentFromPush, but is triggered by an event instead of an intent.
            mPresenter.updateNotificationIsViewed(event.NotificationID)
            mPresenter.updateNotificationIsViewedV2(event.NotificationMongoID)
            Handler(Looper.getMainLooper()).postDelayed({
                decreaseNotificationCount()
            }, 1500)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Giảm số đếm thông báo
     */
    private fun decreaseNotificationCount() {
        try {
            EventBus.getDefault().post(EventDecreaseNotificationCount())
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    //region------  Luồng check version update ------
    /**
     *  Hiện popup update version
     */
    override fun showDialogCheckUpdate(isForce: Boolean, response: CheckClientVersionRes?) {
        // The response is sent as a Gson JSON string under EXTRA_CHECK_CLIENT_RES, with the force
        // flag under EXTRA_FORCE_UPDATE, so the receiving activity must read these exact keys. A
        // null response serializes to the text "null".
        val intent = Intent(this, CheckUpdateVersionActivity::class.java)
        val json = Gson().toJson(response)
        intent.putExtra("EXTRA_CHECK_CLIENT_RES", json)
        intent.putExtra("EXTRA_FORCE_UPDATE", isForce)
        startActivity(intent)

    }

    /**
     *  Luồng check version update
     */
    private fun checkForceUpdate() {
        mPresenter.checkClientVersion()
    }
    //endregion --------------

    private fun apiCheckShowPopup() {
    }

    /**
     * hiển thị popup
     */
    private fun showPopupISMAC(response: ISMACResponse) {
        ISMACDialog(response).show(supportFragmentManager)
    }

    /**
     * kiểm tra xem ở lần check trước đã hiển thị hay chưa
     */
    private fun noShowPopupISMACToday(): Boolean {
        try {
            // Lấy dữ liệu được lưu trong cache
            val cachedDate: Date? = GovCommon.getLastISMACShownDate()
            if (cachedDate != null) {
                val today = Calendar.getInstance()
                val cachedCalendar = Calendar.getInstance()
                cachedCalendar.time = cachedDate
                return !(
                    (today[Calendar.DAY_OF_MONTH] == cachedCalendar[Calendar.DAY_OF_MONTH]) &&
                        (today[Calendar.MONTH] == cachedCalendar[Calendar.MONTH]) &&
                        (today[Calendar.YEAR] == cachedCalendar[Calendar.YEAR])
                    )
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return true
        }
    }

    /**
     * Register pemission push notify
     *
     */
    private val requestNotificationPermission: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun checkNotificationPermission() {
        // A request is made only when the permission is missing and the system does not suggest
        // showing a rationale. When a rationale is suggested, nothing is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                // The launcher is created as a property initializer, which meets the rule that
                // registerForActivityResult must be called before the activity reaches STARTED.
                // Its callback ignores the grant result.
                requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
    /**
     * The presenter receives this activity as its view together with the activity's
     * compositeDisposable.
     */
    override fun getPresenter(): IMainContract.IMainPresenter = MainPresenter(this, compositeDisposable)
    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * The default is blue, so the call in initView gives a blue bar, and false switches to the
     * light status-bar style with a white view. R.id.viewStatusBar must exist in activity_main, or
     * the null view makes setBackgroundColor throw.
     */
    fun setStatusBarColor(isBlue: Boolean = true) {
        if (isBlue) {
            GovCommon.setFullStatusBar(this)
            val view = findViewById<View>(R.id.viewStatusBar)
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_primary))
        } else {
            GovCommon.setFullStatusBarLight(this)
            val view = findViewById<View>(R.id.viewStatusBar)
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }
    }
}
