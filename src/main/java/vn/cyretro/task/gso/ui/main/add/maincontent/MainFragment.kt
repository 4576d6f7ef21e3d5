package vn.cyretro.task.gso.ui.main.add.maincontent

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.gson.annotations.SerializedName
import kotlinx.android.synthetic.main.fragment_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.ViewPagerBaseAdapter
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.NoneSwipeViewPager
import vn.cyretro.task.gso.customview.bottomnavigation.CustomBottomNavigation
import vn.cyretro.task.gso.customview.bottomnavigation.ETabSelect
import vn.cyretro.task.gso.customview.bottomnavigation.NavigationObject
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.enums.EnumPermission
import vn.cyretro.task.gso.events.EventCallBackNotification
import vn.cyretro.task.gso.events.EventReselectTab
import vn.cyretro.task.gso.events.EventSetCacheUserInfo
import vn.cyretro.task.gso.events.EventTabBossFocus
import vn.cyretro.task.gso.events.NotificationNumberDisplayForFirstTime
import vn.cyretro.task.gso.ui.main.add.AddTaskFragment
import vn.cyretro.task.gso.ui.main.calendar.CalendarFragment
import vn.cyretro.task.gso.ui.main.contact.ContactFragment
import vn.cyretro.task.gso.ui.main.list.MainListFragment
import vn.cyretro.task.gso.ui.main.report.ReportFragment
import vn.cyretro.task.gso.utils.GovCommon

class MainFragment : BaseFragment<IMainFragmentContract.IMainFragmentPresenter>(),
    IMainFragmentContract.IMainFragmentView {

    // tab permission
    private var mPermission = false // quyền có nhìn thấy danh bạ hay không

    companion object {
        @SerializedName("MainFragment")
        const val MainFragment_Name = "MainFragment"
    }

    // danh sách tab home

    private val fragmentList = arrayListOf<BaseFragment<*>>()

    /**
     * funtion lấy dữ liệu đẩy vào tab dưới
     */
    private fun getDataTab(): MutableList<NavigationObject> {
        val listTab = mutableListOf<NavigationObject>()

        listTab.add(
            NavigationObject(
                getString(R.string.bottom_tab_task),
                R.drawable.ic_tabbar_congviec,
                R.drawable.ic_tabbar_congviec_active,
                0,
                true
            )
        )
        listTab.add(
            NavigationObject(
                getString(R.string.bottom_tab_calendar),
                R.drawable.ic_tabbar_pheduyet,
                R.drawable.ic_tabbar_pheduyet_active,
                0,
                false
            )
        )
        listTab.add(NavigationObject()) // tab ở giữa
        listTab.add(
            NavigationObject(
                getString(R.string.bottom_tab_report),
                R.drawable.ic_tabbar_baocao,
                R.drawable.ic_tabbar_baocao_active,
                0,
                false
            )
        )
        listTab.add(
            NavigationObject(
                getString(R.string.bottom_tab_contact),
                R.drawable.ic_contact_inactive,
                R.drawable.ic_contact_active,
                0,
                false
            )
        )
        return listTab
    }

    /**
     * function get quyền trong cache user
     */
    private fun getPermissionTaskGovOrContact() {
        try {
            if (GovCommon.cacheUser.applications == EnumPermission.CONTACT.permissionName) {
                // trường hợp chỉ có quyền danh bạ
                bottomBar.visibility = View.GONE
                mPermission = true
            } else {
                bottomBar.visibility = View.VISIBLE
                mPermission = false
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * function bottom bar
     */
    private fun initBottomBar() {
        try {
            bottomBar.setData(getDataTab())
            bottomBar.setClickBottomBar(object : CustomBottomNavigation.ClickBottomBar {
                override fun onClickBottomBar(position: Int) {
                    try {
                        setCurrentTabSelect(position)
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                    }
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * function init view pager
     */
    private fun initViewpager() {
        try {
            fragmentList.add(MainListFragment().setTypeTabToScroll(ETabSelect.TASK_INDEX))
            fragmentList.add(CalendarFragment().setTypeTabToScroll(ETabSelect.APPROVE_INDEX))
            fragmentList.add(ReportFragment().setTypeTabToScroll(ETabSelect.REPORT_INDEX))
            fragmentList.add(
                ContactFragment.newInstance(
                    getString(R.string.contact),
                    mPermission
                ).setTypeTabToScroll(ETabSelect.CONTACT)
            )
            val adapter = ViewPagerBaseAdapter(
                childFragmentManager,
                fragmentList
            )
            vpMain.adapter = adapter
            vpMain.offscreenPageLimit = fragmentList.size
            vpMain.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    setStatusBarColor(position, adapter)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun setStatusBarColor(position: Int, adapter: ViewPagerBaseAdapter) {
    }

    /**
     * function xử lý tab theo quyền
     */
    private fun processUserPermission() {
        try {
            if (mPermission) {
                setCurrentTabSelect(4)
            } else {
                setCurrentTabSelect(ETabSelect.TASK_INDEX.code)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): IMainFragmentContract.IMainFragmentPresenter =
        MainFragmentPresenter(this, compositeDisposable)

    override fun initView(view: View) {
        try {
            EventBus.getDefault().register(this)
            getPermissionTaskGovOrContact()
            initViewpager()
            initBottomBar()
            mPresenter.getListNotification()
            processUserPermission()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_main

    @Subscribe
    fun processCacheUser(events: EventSetCacheUserInfo) {
        getPermissionTaskGovOrContact()
        processUserPermission()
    }

    /**
     * function click vào thông báo
     */
    @Subscribe
    fun setCurrentTabFromNotification(event: EventCallBackNotification) {
        try {
            setCurrentTabSelect(ETabSelect.APPROVE_INDEX.code)
            bottomBar.onClickItemListener(ETabSelect.APPROVE_INDEX.code)
            EventBus.getDefault().post(EventTabBossFocus(event.bossID))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * function xử lý bottom tab
     */
    fun setCurrentTabSelect(position: Int) {
        try {
            when {
                position == ETabSelect.ADD_INDEX.code -> {
                    // khi click vào tab giữa khác danh bạ thì hien bottomSheetDiaLog
                    AddTaskFragment().show(mActivity.supportFragmentManager)
                }
                position > ETabSelect.ADD_INDEX.code -> {
                    if (vpMain.currentItem == position - 1) {
                        EventBus.getDefault()
                            .post(EventReselectTab(fragmentList[position - 1].tabToScroll))
                    } else {
                        vpMain.setCurrentItem(position - 1, false)
                    }
                }
                else -> {
                    if (vpMain.currentItem == position) {
                        EventBus.getDefault()
                            .post(EventReselectTab(fragmentList[position].tabToScroll))
                    } else {
                        vpMain.setCurrentItem(position, false)
                    }
                }
            }
        } catch (e: NullPointerException) {
            GovCommon.handleException(e)
        }
    }

    /**
     * function update số trên notification
     */
    override fun updateNewNotifyNumber(notifyCount: Int) {
        EventBus.getDefault().postSticky(NotificationNumberDisplayForFirstTime(notifyCount))
    }

    private fun navigateNotification(notify: NotificationEntity) {

    }

}
