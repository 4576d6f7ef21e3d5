/*
 * Hosts two pages, a task list at index 0 and an approval list at index 1, under a header with the
 * cached user and a notification badge. initView must run first: it registers with EventBus, fills
 * the header, wires the clicks and builds the pager. The tab, search and organization handlers all
 * read the pager index in the page order set there. notificationCount is shared state: a sticky
 * event sets it, increase and decrease events move it by one, and displayNotificationCount redraws
 * the badge from it. An error in any step is passed to GovCommon.handleException instead of being
 * thrown on.
 */
package vn.cyretro.task.gso.ui.main.list

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.PagerAdapter
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.events.EventDecreaseNotificationCount
import vn.cyretro.task.gso.events.EventInCreateNotificationCount
import vn.cyretro.task.gso.events.NotificationNumberDisplayForFirstTime
import vn.cyretro.task.gso.ui.main.add.organization.IOrganizationContract
import vn.cyretro.task.gso.ui.main.approval.ListApprovalFragment
import vn.cyretro.task.gso.ui.main.approval.ListApprovalSearchFragment
import vn.cyretro.task.gso.ui.main.notification.NotificationFragment
import vn.cyretro.task.gso.ui.main.personal.PersonalFragment
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Màn danh sách công việc và phê duyệt
 */
class MainListFragment() : BaseFragment<IListTaskContract.IListTaskPresenter>(),
    IListTaskContract.IListTaskView, IOrganizationContract.IOrganizationView {
    /**
     * Set only in initViewPager; updateOrganization reads its fragmentList, so calling that before
     * the pager is built throws, and the error goes to handleException.
     */
    private lateinit var pagerAdapter: PagerAdapter
    /**
     * Badge value with no lower bound, so extra decreases can take it below zero, which
     * displayNotificationCount shows by hiding the badge.
     */
    var notificationCount = 0

    /**
     * sự kiện click vào tab
     */
    private val tabClickListener = View.OnClickListener { view ->
        GovCommon.disableView(view)
        // Only tvTabTask maps to page 0; every other view using this listener, here tvTabApproval,
        // maps to page 1.
        if (view.id == R.id.tvTabTask) {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        } else {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        }
    }

    /**
     * sự kiện nhấn vào tìm kiếm
     */
    private val searchClickListener = View.OnClickListener() { view ->
        try {
            GovCommon.disableView(view)
            // The search target follows the visible page: index 0 opens the task search screen and
            // any other index opens the approval search screen.
            if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
                // đang ở tab 0 là tab công việc
                AloneFragmentActivity.with(this).start(ListTaskSearchFragment::class.java)
            } else {
                AloneFragmentActivity.with(this).start(ListApprovalSearchFragment::class.java)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * sự kiện thay đổi trang
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        /**
         * được gọi khi viewPager thay đổi trang
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        /**
         * trang được chọn
         */
        override fun onPageSelected(position: Int) {
            try {
                // Position 0 gives the task tab the selected drawable at full opacity and paints
                // the approval tab blue_primary at half opacity; any other position swaps the two
                // styles.
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.tvTabTask)
                        .setBackgroundResource(R.drawable.bg_tab_selected)
                    requireView().findViewById<TextView>(R.id.tvTabApproval)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                mActivity,
                                R.color.blue_primary
                            )
                        )
                    requireView().findViewById<TextView>(R.id.tvTabTask)
                        .setAlpha(1f)
                    requireView().findViewById<TextView>(R.id.tvTabApproval).setAlpha(0.5f)
                } else {
                    requireView().findViewById<TextView>(R.id.tvTabTask)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                mActivity,
                                R.color.blue_primary
                            )
                        )
                    requireView().findViewById<TextView>(R.id.tvTabApproval)
                        .setBackgroundResource(R.drawable.bg_tab_selected)
                    requireView().findViewById<TextView>(R.id.tvTabTask)
                        .setAlpha(0.5f)
                    requireView().findViewById<TextView>(R.id.tvTabApproval).setAlpha(1f)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        /**
         * scroll trang
         */
        override fun onPageScrollStateChanged(state: Int) {

        }

    }

    /**
     * khởi tạo presenter
     */
    override fun getPresenter(): IListTaskContract.IListTaskPresenter {
        return ListTaskPresenter(this, compositeDisposable)
    }

    /**
     * khởi tạo layout
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_main_list
    }

    /**
     * khởi tạo view
     */
    override fun initView(view: View) {
        try {
            // Registration comes first, so a sticky NotificationNumberDisplayForFirstTime that was
            // already posted is delivered during this call and sets the badge before the rest of
            // setup.
            EventBus.getDefault().register(this)
            displayUserInfo()
            initListener()
            initViewPager()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hiển thị thông tin user
     */
    private fun displayUserInfo() {
        try {
            val user = GovCommon.getCacheUser()
            requireView().findViewById<AppCompatTextView>(R.id.tvName).text = user.fullName
            // tvPosition takes organizationName first and falls back to organizationUnitName; if
            // both are null or empty the text is not touched.
            if (!user.organizationName.isNullOrEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text =
                    user.organizationName
            } else if (!user.organizationUnitName.isNullOrEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text =
                    user.organizationUnitName
            }
            // misaid is used whenever it is non-null and userID only when misaid is null; the same
            // value drives the avatar text, its color and the image lookup.
            val userID = if (user.misaid == null) {
                user.userID
            } else {
                user.misaid
            }
            // A Member that holds only this id is built just to compute the avatar color.
            val employee = Member(null, null, userID)
            requireView().findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                userID,
                GovCommon.getUserAvatarColor(employee, mActivity)
            )
                .setAvatarFromId(userID)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * khởi tạo evt click
     */
    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivSearch)
                .setOnClickListener(searchClickListener)
            requireView().findViewById<RelativeLayout>(R.id.lnUser).setOnClickListener() {
                AloneFragmentActivity.with(this).start(PersonalFragment::class.java)
            }
            requireView().findViewById<TextView>(R.id.tvTabTask).setOnClickListener(tabClickListener)
            requireView().findViewById<TextView>(R.id.tvTabApproval)
                .setOnClickListener(tabClickListener)
            requireView().findViewById<AppCompatImageView>(R.id.ivNotify).setOnClickListener() {
                GovCommon.disableView(it)
                AloneFragmentActivity.with(this).start(NotificationFragment::class.java)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * khởi tạo view pager
     */
    private fun initViewPager() {
        try {
            pagerAdapter = PagerAdapter(childFragmentManager)
            // Khai báo viewpager để hiển thị fragment
            pagerAdapter.addFragment(ListTaskFragment(), getString(R.string.task))
            pagerAdapter.addFragment(ListApprovalFragment(), getString(R.string.approve))
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
            requireView().findViewById<ViewPager>(R.id.viewPager)
                .addOnPageChangeListener(pageChangeListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * lắng nghe eventbus
     */
    @Subscribe
    fun onDecreaseNotification(event: EventDecreaseNotificationCount) {
        try {
            // Each EventDecreaseNotificationCount lowers the badge by exactly one.
            decreaseNotificationCount()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * tăng số lượng notification
     */
    private fun increaseNotificationCount() {
        try {
            // Example: a count of 99 becomes 100, which displayNotificationCount shows as "99+".
            notificationCount += 1
            displayNotificationCount(notificationCount)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * nhận sự kiện tăng số lượng notification
     */
    @Subscribe
    fun onInCreateNotificationCount(event: EventInCreateNotificationCount) {
        try {
            increaseNotificationCount()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * giảm số lượng notification
     */
    fun decreaseNotificationCount() {
        try {
            // Example: a count of 0 becomes -1, and the badge then stays hidden until increases
            // bring it above zero again.
            notificationCount -= 1
            displayNotificationCount(notificationCount)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hiển thị số lượng notification
     */
    fun displayNotificationCount(count: Int) {
        try {
            // với trường hợp số lượng notification lớn hơn 0
            requireView().findViewById<TextView>(R.id.tvCount).visibility =
                if (count > 0) View.VISIBLE else View.GONE
            // The text is capped, so 5 shows "5" and 100 shows "99+"; at 0 or below the text is
            // still set, but the view is gone.
            requireView().findViewById<TextView>(R.id.tvCount).text =
                if (count > 99) "99+" else count.toString()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Empty implementation of the view contract, so task list results that reach this fragment
     * change nothing.
     */
    override fun successGetListTask(data: java.util.ArrayList<TaskDetailEntity>?, total: Int) {
    }

    /**
     * Sticky, so the last posted count arrives even if it was posted before this fragment
     * registered, and it replaces whatever count had built up.
     */
    @Subscribe(sticky = true)
    fun onGetNotificationCountFirstTime(event: NotificationNumberDisplayForFirstTime) {
        this.notificationCount = event.notifyCount;
        displayNotificationCount(notificationCount)
    }

    /**
     * Empty like successGetListTask, so organization results are not used by this screen.
     */
    override fun successGetListOrganization(data: java.util.ArrayList<OrganizationEntity>?) {
    }

    /**
     * cập nhật tổ chức, đơn vị
     */
    fun updateOrganization(position: Int) {
        try {
            // The casts rely on the page order from initViewPager; positions other than 0 and 1 do
            // nothing, and a failed cast goes to handleException.
            when (position) {
                0 -> (pagerAdapter.fragmentList[0] as ListTaskFragment).updateOrganization()
                1 -> (pagerAdapter.fragmentList[1] as ListApprovalFragment).updateOrganization()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
