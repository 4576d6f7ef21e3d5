/*
 * Serves as an abstract base for dialog fragments hosted by a BaseActivity, which inflate a
 * subclass-supplied layout and size their window from subclass values. onAttach stores the context
 * in the shared model and keeps the host activity, which the loading and error-toast helpers
 * delegate to. On creation it styles the window, runs the beforeCreateView hook, inflates
 * getLayoutId() and then calls initView, sending any exception to GovCommon. onStart applies the
 * window size, and onDestroy disposes tracked subscriptions and leaves EventBus.
 */
package vn.cyretro.task.gso.base.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.service.IApiService
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Base cho các dialog fragment
 * */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Assigned only in onAttach when the context is a BaseActivity, so reading it before attach or
     * under another host throws.
     */
    lateinit var mActivity: BaseActivity<*>

    /**
     * Service gọi api
     * */

    var apiService: IApiService = ServiceRetrofit.newInstance()

    /**
     * quản lý  api call
     * */
    var compositeDisposable = CompositeDisposable()

    var model: BaseModel = BaseModel()

    /**
     * ấn loading hiện tại
     * */
    fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        model.context = context
        if (context is BaseActivity<*>) mActivity = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestFeature has to run before the dialog's content is set, which is why it sits here
        // rather than in onStart.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        Log.e("CurrentScreen", this.javaClass.simpleName)
        beforeCreateView()
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return activity!!.layoutInflater.inflate(getLayoutId(), container, false)
    }

    /**
     * chạy trước khi tạo view
     * */
    open fun beforeCreateView() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every subscription still tracked so callbacks don't reach a destroyed fragment.
        compositeDisposable.dispose()
        // The check lets subclasses that never registered skip unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            if (dialog != null && dialog!!.window != null)
                // Width always comes from the subclass, while height is WRAP_CONTENT unless
                // getLayoutHeight is overridden.
                dialog?.window?.setLayout(
                    getLayoutWidth(), getLayoutHeight()
                )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        // Runs on every start, so an earlier isCancelable = false set by a subclass does not last
        // past onStart.
        isCancelable = true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            initView(view)
        }catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * khởi tạo view
     * */
    abstract fun initView(view: View)

    /**
     * cho nhấn ngoài hay không
     * */
    fun setCanceledOnTouchOutside(enable: Boolean) {
        try {
            dialog?.setCanceledOnTouchOutside(enable)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Kích thước rộng của dialog
     * **/
    abstract fun getLayoutWidth(): Int

    /**
     * Kích thước cao của dialog
     * **/
    open fun getLayoutHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Hiện dialog từ manager
     * */
    fun show(manager: FragmentManager) {
        // The concrete class's simple name becomes the fragment tag.
        super.show(manager, this.javaClass.simpleName)
    }

    /*
    *show dialog loading của activity
    * */
    fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    fun showToastError(messageError : String?){
        // Null or empty messages show no toast.
        if(!messageError.isNullOrEmpty()){
            mActivity.showToastError(messageError)
        }
    }

    abstract fun getLayoutId(): Int

}
