/*
 * Base screen that builds its presenter, layout, navigator and permission helper in a fixed order
 * in onCreate, then releases Rx work and any EventBus registration in onDestroy. Subclasses supply
 * the layout id, the presenter and initView, and may hook beforeInitView and keyBroadHideConsumer.
 * Permission requests are scheduled through subscribeWithDelay, so they live in
 * compositeDisposable and are cancelled when the screen is destroyed. One progress dialog is
 * created lazily and reused by the loading, done and hide calls, and a new error toast cancels the
 * previous one.
 */
package vn.cyretro.task.gso.base.activitites

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.customview.CustomProgressDialog
import vn.cyretro.task.gso.customview.MisaToast
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.Navigator
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

abstract class BaseActivity<P : IBasePresenter> : AppCompatActivity(), IBaseView {
    lateinit var mNavigator: Navigator
    private var mDialog: CustomProgressDialog? = null
    var toastDialog: MisaToast? = null
    /**
     * Disposed in onDestroy; under RxJava rules, anything added after that is disposed at once
     * instead of running.
     */
    open var compositeDisposable: CompositeDisposable = CompositeDisposable()

    lateinit var mPresenter: P

    lateinit var preferences: SharedPreferences

    var isDataScreen = true

    // CHECK TRANG SET TOUCH OUT SIDE EDIT TEXT, MẶC ĐỊNH LA SET
    var isHideKeyBroadWhenTouchOutSiteEditText = true

    lateinit var rxPermissions: RxPermissions
    override fun hideDialogLoading() {
        mDialog?.dismiss()
    }

    override fun hideDiaLogDone() {
        // Does nothing if showDialogLoading was never called, because the dialog is only created
        // there.
        mDialog?.showDoneStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any subclass hook runs, so code in beforeInitView or initView already
        // sees this screen as current.
        GovApplication.mInstance.currentActivity = this
        // Runs before mPresenter and rxPermissions are set, so overrides must not touch either; it
        // is also the last point to change isHideKeyBroadWhenTouchOutSiteEditText before it is
        // read.
        beforeInitView()
        mPresenter = getPresenter()
        rxPermissions = RxPermissions(this)
        // Must come before touchOutSideToHideKeyBroad, which looks up the root view that this call
        // inflates.
        setContentView(getLayoutId())
        mNavigator = Navigator(this)
        initView()
        touchOutSideToHideKeyBroad()
    }

    open fun beforeInitView() {}


    override fun onDestroy() {
        super.onDestroy()
        // Also cancels permission requests still waiting out their delay.
        compositeDisposable.dispose()
        // Only unregisters if a subclass registered, so screens that never use EventBus skip the
        // call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun getPresenter(): P

    @SuppressLint("CheckResult")
    fun requestPermissionCameras(allowConsumer: () -> Unit) {
        // From API 33 the media read permissions replace the old external storage ones, so the
        // requested set depends on the running version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(
                allowConsumer,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.CAMERA
            )
        } else {
            requestPermissions(
                allowConsumer,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
    }

    @SuppressLint("CheckResult")
    fun requestPermissionStorage(allowConsumer: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(
                allowConsumer,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            requestPermissions(
                allowConsumer,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        }
    }


    // Lấy quyền
    @SuppressLint("CheckResult")
    fun requestPermissions(allowConsumer: () -> Unit, vararg permissions: String) {
        // requestEachCombined emits one merged result, so allowConsumer runs only when every
        // listed permission is granted; a denial does nothing.
        subscribeWithDelay(consumer = {
            rxPermissions.requestEachCombined(
                *permissions
            )
                ?.observeOn(
                    AndroidSchedulers.mainThread()
                )
                ?.subscribe { permission ->
                    if (permission.granted) {
                        allowConsumer.invoke()
                    }
                }

        })
    }


    // Hiển thị vòng loading
    override fun showDialogLoading() {
        // The dialog is created once and then reused, so repeated calls only show it again.
        if (mDialog == null) {
            mDialog = GovCommon.showProgressDialog(this)
            mDialog?.setCancelable(true)
        }
        mDialog?.show()
    }

    // Hiển thị thông báo lỗi
    override fun showToastError(error: String?) {
        // Null or empty messages are ignored; otherwise the current toast is cancelled first so
        // messages do not stack.
        if (!error.isNullOrEmpty()) {
            toastDialog?.cancel()
            toastDialog = GovCommon.showToastError(this, error, Toast.LENGTH_SHORT)
        }
    }


    // Chạy consumer sau một khoảng trễ
    fun subscribeWithDelay(timeDelay: Long = 100, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, consumer: () -> Unit) {
        // With the defaults, the consumer runs after 100 ms unless the screen is destroyed first.
        compositeDisposable.add(GovCommon.getDisposableFromSubscribeWith(timeDelay, timeUnit, consumer))
    }


    // Đi đến cài đặt phân quyền của điện thoại
    private fun gotoSettingPermission() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    // Touch ngoài view thì ẩn bàn phím
    private fun touchOutSideToHideKeyBroad() {
        try {
            if (isHideKeyBroadWhenTouchOutSiteEditText) {
                // Child 0 of the content frame is the root of the layout from getLayoutId; if it
                // is not a ViewGroup the cast yields null and no listener is set.
                val contentRoot = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ViewGroup
                if (contentRoot != null) {
                    KeyboardUtils.hideSoftKeyboard(this, contentRoot) {
                        keyBroadHideConsumer()
                    }
                }
            }
        } catch (ex: Exception) {
            // Failures here are handed to GovCommon so they do not abort onCreate.
            GovCommon.handleException(ex)
        }
    }

    /**
     * Called after a touch outside an edit text hides the keyboard.
     */
    open fun keyBroadHideConsumer() {}

}
