package vn.cyretro.task.gso.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment

/**
 * điều hướng màn hình: thêm/thay fragment vào container, mở activity
 * (của một activity, hoặc của một fragment với các fragment con)
 */
class Navigator {

    private var activity: FragmentActivity? = null
    private var fragment: Fragment? = null

    constructor(activity: FragmentActivity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    private val fragmentManager: FragmentManager
        get() = fragment?.childFragmentManager ?: activity!!.supportFragmentManager

    private val hostActivity: Activity?
        get() = activity ?: fragment?.activity

    /**
     * thay fragment trong container
     * @param animType ANIM_NONE: không hiệu ứng, ANIM_FRAGMENT_IN: hiệu ứng R.anim.fragment_in
     */
    fun replaceFragment(containerId: Int, fragment: Fragment, addToBackStack: Boolean, animType: Int, tag: String?) {
        try {
            val transaction = fragmentManager.beginTransaction()
            setAnimation(transaction, fragment, animType)
            transaction.replace(containerId, fragment, tag)
            if (addToBackStack) {
                transaction.addToBackStack(tag)
            }
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * thêm fragment lên trên container (mặc định vào back stack, không hiệu ứng)
     */
    fun addFragment(containerId: Int, fragment: Fragment, addToBackStack: Boolean = true, animType: Int = ANIM_NONE) {
        try {
            val transaction = fragmentManager.beginTransaction()
            setAnimation(transaction, fragment, animType)
            transaction.add(containerId, fragment, fragment.javaClass.simpleName)
            if (addToBackStack) {
                transaction.addToBackStack(fragment.javaClass.simpleName)
            }
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * quay lại fragment trước, hết back stack thì đóng activity
     */
    fun popFragment() {
        try {
            if (fragmentManager.backStackEntryCount > 0) {
                fragmentManager.popBackStack()
            } else {
                hostActivity?.finish()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun startActivity(clazz: Class<*>) {
        val intent = Intent(hostActivity, clazz)
        if (fragment != null) {
            fragment?.startActivity(intent)
        } else {
            hostActivity?.startActivity(intent)
        }
    }

    /**
     * mở activity làm gốc mới, xoá các activity cũ (đăng xuất)
     */
    fun startActivityAtRoot(clazz: Class<*>) {
        val intent = Intent(hostActivity, clazz)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        hostActivity?.startActivity(intent)
    }

    // fragment có hiệu ứng vào chỉ tải dữ liệu khi hiệu ứng kết thúc (BaseFragment.onCreateAnimation)
    private fun setAnimation(transaction: FragmentTransaction, fragment: Fragment, animType: Int) {
        if (animType == ANIM_FRAGMENT_IN) {
            transaction.setCustomAnimations(R.anim.fragment_in, 0, 0, 0)
            (fragment as? BaseFragment<*>)?.isUsingAnimation = true
        }
    }

    companion object {
        const val ANIM_NONE = 0
        const val ANIM_FRAGMENT_IN = 1
    }
}
