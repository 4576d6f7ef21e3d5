package vn.cyretro.task.gso.base.fragment

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.customview.bottomnavigation.ETabSelect
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

/**
 * Thông tin chung của các fragment
 * @param P lóp presenter
 * */

abstract class BaseFragment<P : IBasePresenter> : Fragment(), IBaseView {
    lateinit var mActivity: BaseActivity<*>
    /**
     * Lớp presenter -mvp
     * */
    lateinit var mPresenter: P

    /**
     * quản lý các observer
     * */
    open var compositeDisposable = CompositeDisposable()

    /**
     * tự ẩn keyboard
     * default = true
     * */
    open var isHideKeyBroadWhenTouchOutSiteEditText = true

    /**
     * biến đã firebase screen fragment hiện tại chưa
     * */
    private var isLogFirebaseScreen = false

    /**
     * fragment valiable, khi load xong animation nó mới thực hiện dataFragment
     * */
    var isUsingAnimation = false
    private fun preFragmentLoaded() {
        // Defers onFragmentLoaded to a later pass of this thread's message queue, so it never runs
        // inside the calling lifecycle or animation callback.
        Handler().postDelayed({onFragmentLoaded()}, 5)
    }

    /**
     * khi fragment load xong
     * */
    open fun onFragmentLoaded() {

    }

    fun disableView(view: View) {
        GovCommon.disableView(view)
    }

    /**
     * ẩn dialog done
     * */
    override fun hideDiaLogDone() {
        mActivity.hideDiaLogDone()
    }

    /**
     * ẩn loading
     * */
    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With isUsingAnimation set, onFragmentLoaded is left to the end of the enter animation,
        // and that path fires only for R.anim.fragment_in.
        if (!isUsingAnimation) preFragmentLoaded()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a BaseActivity; otherwise mActivity stays uninitialised and every
        // delegate below throws on access.
        if (context is BaseActivity<*>) mActivity = context
    }

    fun onBackPressed() {
        (activity as? BaseActivity<*>)?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created once per fragment instance, before any view exists, so initView
        // can already use it.
        mPresenter = getPresenter()
        (mPresenter as? BasePresenter<*, *>)?.context = context!!
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // nextAnim of 0 means no animation resource was given, so the default behaviour is kept.
        return if (nextAnim <= 0) {
            super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            val anim: Animation = AnimationUtils.loadAnimation(
                activity, nextAnim
            )
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation) {

                }

                override fun onAnimationEnd(p0: Animation) {

                    try {
                        // Only the enter animation triggers onFragmentLoaded; exit or other
                        // animations end without it.
                        if (nextAnim == R.anim.fragment_in) {
                            preFragmentLoaded()
                        }
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                    }
                }

                override fun onAnimationRepeat(p0: Animation) {

                }
            })
            anim
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(getLayoutId(), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose, the same CompositeDisposable disposes anything added later, so
        // subscribeWithDelay after onDestroy never fires.
        compositeDisposable.dispose()
        // Subclasses register with EventBus only if they choose to, so unregister is guarded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Hàm gọi firebase log screen
     * */
    override fun onResume() {
        super.onResume()
        // Screen logging happens once per fragment instance, not on every resume.
        if (!isLogFirebaseScreen) {
            //  đã log rồi thì khỏi log
            isLogFirebaseScreen = true
            Log.e("CurrentScreen", this.javaClass.simpleName)
            GovCommon.setFirebaseCurrentScreen(mActivity, this.javaClass)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        //bắt đầu cho tự ẩn keyboard
        Log.e("ScreenName", this.javaClass.simpleName)
        if (isHideKeyBroadWhenTouchOutSiteEditText) {
            KeyboardUtils.hideSoftKeyboard(mActivity, view)
            { keyBroadHideConsumer() }
        }
        // Runs after initView and the keyboard setup, so subclasses can rely on both.
        afterInitView()
    }

    /**
     * chạy sau init view
     * */
    open fun afterInitView() {

    }

    open fun keyBroadHideConsumer() {

    }

    /**
     * khởi tạo presenter
     * */
    abstract fun getPresenter(): P

    /**
     * layout id của fragment
     * */
    abstract fun getLayoutId(): Int

    /**
     * khởi tạo view
     * */
    abstract fun initView(view: View)

    /**
     * xin quyền cho contact
     * @param allowConsumer nếu được cho quyền thì sẽ chạy hàm này
     * */
    fun requestPermissionContact(allowConsumer: () -> Unit) {
        mActivity.requestPermissions(allowConsumer, WRITE_CONTACTS, READ_CONTACTS)
    }

    /**
     * Hàm chạy observer sau một khoảng thời gian xác định
     * @param timeDelay thời gian delay
     * @param timeUnit đơn vị thời gian
     * @param consumer sẽ chạy hàm này sau khi hết delay
     * */
    fun subscribeWithDelay(
        timeDelay: Long = 100,
        timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
        consumer: () -> Unit
    ) {
        // Kept in compositeDisposable so pending delayed work is cancelled in onDestroy.
        compositeDisposable.add(GovCommon.getDisposableFromSubscribeWith(timeDelay, timeUnit, consumer))
    }

    /**
     * show loading
     * */
    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun showToastError(messageError: String?) {
        mActivity.showToastError(messageError)
    }

    var tabToScroll = ETabSelect.TASK_INDEX
    /**
     * Returns this so the call can be chained when building the fragment.
     */
    fun setTypeTabToScroll(tabSelect: ETabSelect): BaseFragment<P> {
        this.tabToScroll = tabSelect
        return this
    }
}
