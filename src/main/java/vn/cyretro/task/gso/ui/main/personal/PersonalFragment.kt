/*
 * Shows the personal tab: a header with the cached user's name, position and avatar, and a list of
 * fixed menu entries. The entries come from PersonalItemEnum and are bound by PersonalViewHolder
 * through a MultiTypeAdapter. Taps reach itemListener, which opens a logout confirmation, a store
 * rating page or the product info screen. Logout unregisters the device, clears preferences but
 * keeps two cached login values, and then opens LoginActivity. Most handlers catch any exception
 * and pass it to GovCommon.handleException instead of letting it propagate.
 */
package vn.cyretro.task.gso.ui.main.personal

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import vn.cyretro.task.BuildConfig
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.customview.dialog.DialogMessage
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.enums.PersonalItemEnum
import vn.cyretro.task.gso.ui.login.LoginActivity
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.ui.main.personal.product.ProductInfoActivity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.viewholder.PersonalViewHolder

/**
 * Tab cá nhân
 */
class PersonalFragment : BaseFragment<IPersonalContract.IPersonalPresenter>(),
    IPersonalContract.IPersonalView {
    private var screenName: String = ""
    private val adapter = MultiTypeAdapter()

    override fun getLayoutId(): Int
        = R.layout.fragment_personal

    /**
     * The presenter gets this fragment as its view and BaseFragment's compositeDisposable, so its
     * subscriptions are added to the fragment's own disposable.
     */
    override fun getPresenter(): IPersonalContract.IPersonalPresenter {
        return PersonalPresenter(this, this.compositeDisposable)
    }

    companion object {
        /**
         * The value is written straight to the field on the new instance rather than passed as an
         * argument.
         */
        fun newInstance(screenName: String): PersonalFragment {
            return PersonalFragment().apply {
                this.screenName = screenName
            }
        }
    }

    private fun displayUserInfo() {
        try {
            val cacheUser = GovCommon.cacheUser
            requireView().findViewById<AppCompatTextView>(R.id.tvName).text = cacheUser.fullName
            // The organization unit name is preferred over the organization name; if both are null
            // or empty, tvPosition keeps whatever text the layout gave it.
            if (!cacheUser.organizationUnitName.isNullOrEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text =
                    GovCommon.appendString(cacheUser.jobTitleName, cacheUser.organizationUnitName)
            } else if (!cacheUser.organizationName.isNullOrEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text =
                    GovCommon.appendString(cacheUser.jobTitleName, cacheUser.organizationName)
            }
            // The elvis operator falls back to userID only when misaid is null, not when it is
            // empty. The same id drives the text avatar, the color lookup through a temporary
            // Member, and the image lookup.
            val avatarId = cacheUser.misaid ?: cacheUser.userID
            requireView().findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                avatarId,
                GovCommon.getUserAvatarColor(
                    Member(
                        userID = avatarId
                    ), mActivity
                )
            ).setAvatarFromId(avatarId)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * requireView throws if the view does not exist yet, so this must run after the view is
     * created. The header is filled before the list is set up.
     */
    override fun initView(view: View) {
        try {
            displayUserInfo()
            requireView().findViewById<RecyclerView>(R.id.rcvData)
                .setLayoutManager(LinearLayoutManager(mActivity))
            // The enum type is registered before items are assigned and the adapter is attached,
            // so every PersonalItemEnum entry has a binder when the list first binds.
            adapter.register(PersonalItemEnum::class.java, PersonalViewHolder(itemListener))

            adapter.items = PersonalItemEnum.getListItem()
            requireView().findViewById<RecyclerView>(R.id.rcvData).setAdapter(adapter)
            requireView().findViewById<RelativeLayout>(R.id.rlBack)
                .setOnClickListener { mActivity.onBackPressed() }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * This property is initialized when the fragment is constructed, so it is already set when
     * initView uses it, even though it is declared later.
     */
    private val itemListener = object : PersonalViewHolder.ItemListener {
        override fun onClick(item: PersonalItemEnum) {
            try {
                when (item) {
                    PersonalItemEnum.LOGOUT -> {
                        showLogoutConfirm()
                    }
                    PersonalItemEnum.RATE_APP -> {
                        rateApp()
                    }
                    PersonalItemEnum.APP_INFO -> {
                        mActivity.mNavigator.startActivity(ProductInfoActivity::class.java)
                    }
                    else -> {

                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    //đánh giá ứng dụng
    private fun rateApp() {
        try {
            val appPackageName = BuildConfig.APPLICATION_ID
            try {
                // The market scheme is tried first. If no app handles it,
                // ActivityNotFoundException leads to the web store URL. If that also fails, the
                // outer catch handles it.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            } catch (ig: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    //hỏi người dùng trước khi đăng xuất
    private fun showLogoutConfirm() {
        try {
            val confirmDialog =
                DialogMessage.newInstance("", getString(R.string.are_you_sure_log_out))
            confirmDialog.message = getString(R.string.are_you_sure_log_out)
            confirmDialog.onClickAccept = object : DialogMessage.OnClickAccept {
                override fun onClickAccept() {
                   // The preference cleanup and navigation run only inside the unRegisterDevice
                   // callback, so nothing is cleared unless that callback is invoked.
                   LoginModel().unRegisterDevice {
                       // Both values are read before clear(), which would erase them. A missing
                       // value becomes "" and is written back as an empty string.
                       val cacheMISAId =
                           PreferenceHelper.getInstance().get("CACHE_MISA_ID", String::class.java) ?: ""
                       val cachePassword =
                           PreferenceHelper.getInstance().get("CACHE_PASSWORD", String::class.java) ?: ""
                       PreferenceHelper.getInstance().clear()
                       PreferenceHelper.getInstance().put("CACHE_MISA_ID", cacheMISAId)
                       PreferenceHelper.getInstance().put("CACHE_PASSWORD", cachePassword)
                       mActivity.mNavigator.startActivityAtRoot(LoginActivity::class.java)
                   }
                }
            }
            // fragmentManager is null when the fragment is detached, so the non-null assertion
            // throws there and the catch below handles it.
            confirmDialog.show(this.fragmentManager!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
