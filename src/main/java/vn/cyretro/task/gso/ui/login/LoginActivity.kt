/*
 * Runs the login screen. It fills the fields from encrypted cached credentials, wires click, text
 * and editor-action listeners, validates the input and hands an ObjectLogin to LoginPresenter. The
 * presenter reports back through onSuccessLogin or onFail, and success opens MainActivity only
 * when the user passes hasPermission. The loading dialog is shown in onLogin. It is hidden there
 * at once when validation fails, and otherwise in onSuccessLogin. Keyboard visibility shifts the
 * content up, and a touch outside the focused EditText clears its focus and closes the keyboard.
 */
package vn.cyretro.task.gso.ui.login

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.thekhaeng.pushdownanim.PushDownAnim
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_login.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.entity.login.LoginResponse
import vn.cyretro.task.gso.entity.login.ObjectLogin
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.utils.AnimationUtilities
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils
import vn.cyretro.task.gso.utils.keyboard.KeyboardVisibilityEvent

/**
 * màn hình đăng nhập
 */
class LoginActivity : BaseActivity<LoginPresenter>(), IContactLogin.ILoginView, View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getPresenter(): LoginPresenter {
        return LoginPresenter(this, compositeDisposable)
    }

    /**
     * True while the password is shown as plain text. It starts hidden, and showPassword() flips
     * it after swapping the transformation method.
     */
    private var showPassword = false

    /**
     * Mở url bằng ứng dụng bên ngoài
     *
     * @param url
     */
    private fun openUrlInBrowser(url: String?) {
        // Any failure from parsing the URL or starting the activity, such as no app being able to
        // handle it, goes to GovCommon.handleException.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * gắn sự kiện cho các view
     */
    private fun initListener() {
        try {
            // Each of the four views gets the same press animation (50 ms push, 125 ms release)
            // and this activity as its click listener, so onClick dispatches by view id.
            PushDownAnim.setPushDownAnimTo(findViewById(R.id.btnLogin))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(findViewById(R.id.tvForgotPassword))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(findViewById(R.id.ivHidePassword))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(findViewById(R.id.ivCancel))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            edEmail.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // The cancel icon is visible only while the email field has text. Any edit
                    // also puts back the normal border, replacing the error border that
                    // validateData may have set.
                    if (edEmail.text != null && edEmail.text.toString().isNotEmpty()) {
                        ivCancel.visibility = View.VISIBLE
                    } else {
                        ivCancel.visibility = View.GONE
                    }
                    rlEmail.setBackgroundResource(R.drawable.border_edittext_login)
                }

                override fun afterTextChanged(editable: Editable?) {}
            })

            edPassword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Applies the same rule to the password: the show/hide icon appears only while
                    // there is text, and typing clears the error border.
                    if (edPassword.text != null && edPassword.text.toString().isNotEmpty()) {
                        ivHidePassword.visibility = View.VISIBLE
                    } else {
                        ivHidePassword.visibility = View.GONE
                    }
                    rlPassword.setBackgroundResource(R.drawable.border_edittext_login)
                }

                override fun afterTextChanged(editable: Editable?) {}
            })

            // Next on the email keyboard moves focus to the password field. Returning true
            // consumes the action so the default handling does not also run.
            edEmail.setOnEditorActionListener { textView: TextView, actionId: Int, keyEvent: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edPassword.requestFocus()
                    return@setOnEditorActionListener true
                }
                false
            }

            // Done on the password keyboard submits the form the same way the login button does.
            edPassword.setOnEditorActionListener { textView: TextView, actionId: Int, keyEvent: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLogin()
                    return@setOnEditorActionListener true
                }
                false
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Đăng nhập
     */
    private fun onLogin() {
        try {
            // The dialog is shown before validation. When validateData returns null the run branch
            // hides it again; otherwise it stays up until the login result arrives.
            showDialogLoading()
            KeyboardUtils.hideSoftKeyboard(this)
            validateData()?.let { login -> mPresenter.login(login = login) } ?: run {
                hideDialogLoading()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * ẩn hiện mật khẩu
     */
    private fun showPassword() {
        try {
            // When the flag is true the password is visible, so this branch masks it. Both
            // branches then place the cursor at the end of the text after swapping the
            // transformation method.
            if (showPassword) {
                edPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                val length = edPassword.text?.length
                if (length != null) {
                    edPassword.setSelection(length)
                }
                ivHidePassword.setImageResource(R.drawable.ic_hide_password)
            } else {
                edPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                val length = edPassword.text?.length
                if (length != null) {
                    edPassword.setSelection(length)
                }
                ivHidePassword.setImageResource(R.drawable.ic_show_password)
            }
            showPassword = !showPassword
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * validate
     */
    private fun validateData(): ObjectLogin? {
        // Checks run in order, so only the first empty field is reported; an empty email stops
        // before the password is examined. Emptiness is tested on the raw text, but the returned
        // values are trimmed, so an input of "   " passes the check and is sent as "".
        when {
            edEmail.text.toString().isEmpty() -> {
                showToastError(getString(R.string.validate_misa_id))
                KeyboardUtils.showKeyboard(this)
                rlEmail.setBackgroundResource(R.drawable.border_edittext_login_error)
                rlEmail.startAnimation(AnimationUtilities.shakeError())
            }
            edPassword.text.toString().isEmpty() -> {
                showToastError(getString(R.string.validate_password))
                KeyboardUtils.showKeyboard(this)
                rlPassword.setBackgroundResource(R.drawable.border_edittext_login_error)
                rlPassword.startAnimation(AnimationUtilities.shakeError())
            }
            else -> {
                return ObjectLogin(edEmail.text.toString().trim(), edPassword.text.toString().trim())
            }
        }
        // Reached after either error branch. Null tells onLogin to hide the loading dialog and
        // skip the request.
        return null
    }

    /**
     * ẩn bàn phím khi ấn ra ngoài
     * @param event
     * @return Boolean
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only a press that starts outside the focused EditText's on-screen bounds clears focus
        // and hides the keyboard. The event is always passed on to super, so the touched view
        // still receives it.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                // The global visible rect and rawX/rawY are both in screen coordinates, so they
                // can be compared directly.
                val r = Rect()
                view.getGlobalVisibleRect(r)
                if (!r.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    Log.d("focus", "touchevent")
                    view.clearFocus()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun initView() {
        try {
            // Set to false here because this screen hides the keyboard on outside touches itself,
            // in dispatchTouchEvent.
            isHideKeyBroadWhenTouchOutSiteEditText = false
            GovCommon.setFullStatusBarLight(this)
            GovCommon.setHeightStatusBar(this, viewStatusBar)

            // Cached values are decrypted before being shown. A missing or empty value leaves the
            // field blank.
            val emailCache = PreferenceHelper.getInstance()
                .get("CACHE_MISA_ID", String::class.java)
            val passwordCache = PreferenceHelper.getInstance()
                .get("CACHE_PASSWORD", String::class.java)

            // initListener runs after these setText calls, so the text watchers do not fire for
            // the cached values; that is why the cancel icon is made visible by hand here.
            if (emailCache != null && emailCache.isNotEmpty()) {
                edEmail.setText(GovCommon.decrypt(emailCache))
                ivCancel.visibility = View.VISIBLE
            }
            if (passwordCache != null && passwordCache.isNotEmpty()) {
                edPassword.setText(GovCommon.decrypt(passwordCache))
            }
            tvCopyRight.text = String.format(
                getString(R.string.copy_right),
                Calendar.getInstance().get(Calendar.YEAR).toString()
            )
            // The same LayoutParams object is changed in the keyboard callback and assigned back
            // each time, which makes the view apply the new margin.
            val layoutParams = lnContentRoot.layoutParams as FrameLayout.LayoutParams
            initListener()
            KeyboardVisibilityEvent.setEventListener(this) { isOpen ->
                if (GovCommon.screenHeight <= 2060) {// app chỉ tối ưu màn thụt ô ở cỡ màn h <= 2060
                    if (isOpen) {
                        // For example, with lnInputLogin 600 px tall and dimen_20 at 40 px,
                        // opening the keyboard sets topMargin to -300 + 40 = -260, which lifts the
                        // content by 260 px. Closing the keyboard resets it to 0.
                        val heightOfViewToMoveUpAtLogin = lnInputLogin.height / 2
                        layoutParams.topMargin =
                            -heightOfViewToMoveUpAtLogin + resources.getDimensionPixelOffset(R.dimen.dimen_20)
                    } else {
                        layoutParams.topMargin = 0
                    }
                }
                lnContentRoot.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onClick(p0: View?) {
        try {
            // Handles the four views registered in initListener; any other id does nothing.
            when (p0?.id) {
                R.id.btnLogin -> {
                    onLogin()
                }
                R.id.ivHidePassword -> {
                    showPassword()
                }
                R.id.ivCancel -> {
                    // Clearing the email fires its text watcher, which hides this icon again and
                    // resets the border.
                    edEmail.setText(null)
                }
                R.id.tvForgotPassword -> {
                    GovCommon.disableView(p0)
                    // The link opens only when an email has been entered. That text is URL-encoded
                    // and appended as the username query value.
                    if (edEmail.text.isNullOrEmpty()) {
                        showToastError(getString(R.string.validate_misa_id))
                    } else {
                        val url: String? =
                            "https://account.example/account/forgotpassword?returnUrl=%2Fconnect&username="
                                .plus(Uri.encode(edEmail.text.toString()))
                        openUrlInBrowser(url)
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onFail(error: String?) {
        try {
            showToastError(error)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Đăng nhập thành công
     * @param response: dữ liệu trả về
     */
    override fun onSuccessLogin(response: LoginResponse?) {
        try {
            // If response, data or user is missing at any level, the user is null, and
            // hasPermission rejects a null user. The dialog is hidden in both outcomes.
            val user = response?.data?.user
            if(hasPermission(user)) {
                directToMainActivity()
            }
            hideDialogLoading()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * kiểm tra xem người dùng có quyền đăng nhập vào app ko ?
     * @param user: Người dùng đăng nhập
     */
    private fun hasPermission(user: User?): Boolean {
        try {
            // The user is allowed only if the lowercased applications string contains the app key.
            // A null user or null applications makes the expression null, and != true turns that
            // into no permission. For example, "Mail,TaskGov" becomes "mail,taskgov", which
            // contains the key, so login is allowed.
            val isNoPermission = (user?.applications?.lowercase(Locale.getDefault())
                ?.contains("taskgov", false) != true)
            if (isNoPermission) {
                showToastError(getString(R.string.you_not_permission))
                return false
            }
            return true
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        // Reached only if the check itself throws, so an error counts as no permission.
        return false
    }

    /**
     * chuyển sang màn main
     */
    private fun directToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the login screen and everything below it from
        // the task, so pressing Back in MainActivity does not return here.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
