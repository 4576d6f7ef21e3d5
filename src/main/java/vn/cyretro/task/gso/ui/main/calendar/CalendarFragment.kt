/*
 * Shows a paged list of calendar entries for a saved date range, with tabs for bosses above it and
 * a notification badge. initView loads the filter from preferences, sets up the list and
 * listeners, and asks the presenter for user permissions. successGetUserPermission then asks for
 * the bosses and reloads the first page. The presenter answers through getBossSuccess,
 * successGetListCalendar and onFailed. Paging shares pageIndex, canLoadMore and
 * isProcessingLoadMore, so scrolling can request the next page. EventBus subscribers update the
 * badge, reload the list or focus a boss tab.
 */
package vn.cyretro.task.gso.ui.main.calendar

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.dialog.ListTaskFilterDialog
import vn.cyretro.task.gso.customview.viewpager.CustomViewpager
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.calendar.CalendarEntity
import vn.cyretro.task.gso.entity.calendar.CalendarParamEntity
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.enums.TaskDateEnum
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.events.EventCalendarRefreshLayout
import vn.cyretro.task.gso.events.EventDecreaseNotificationCount
import vn.cyretro.task.gso.events.EventFromDateAndToDate
import vn.cyretro.task.gso.events.EventInCreateNotificationCount
import vn.cyretro.task.gso.events.EventReloadCalendar
import vn.cyretro.task.gso.events.EventTabBossFocus
import vn.cyretro.task.gso.events.NotificationNumberDisplayForFirstTime
import vn.cyretro.task.gso.ui.main.calendar.adapter.CalendarViewPagerAdapter
import vn.cyretro.task.gso.ui.main.notification.NotificationFragment
import vn.cyretro.task.gso.utils.DateTimeHelper
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.GovCommon.checkNetworkWithToast
import vn.cyretro.task.gso.utils.GovCommon.convertObjectToJson
import vn.cyretro.task.gso.utils.GovCommon.handleException
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.viewholder.calendar.CalendarViewHolder

/**
 * Class xử lý màn hình chính Calendar
 */
class CalendarFragment : BaseFragment<ICalendarContract.ICalendarPresenter>(),
    ICalendarContract.ICalendarView {
    /**
     * Bosses shown as tabs. getBossSuccess replaces this list only with a non-empty response.
     * While it is empty, the no-data panel shows, and pulling the overview restarts from the
     * permission request.
     */
    private var mListData: ArrayList<BossEntity> = ArrayList()
    private var mAdapterViewPager: CalendarViewPagerAdapter? = null
    /**
     * Set in initRcvData. The scroll listener reads it, so it must be assigned before the list can
     * scroll.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Holds CalendarEntity rows. When the user may add, row 0 is a placeholder flagged isAddItem.
     * Appending casts items to ArrayList, so items must stay an ArrayList.
     */
    private val adapter = MultiTypeAdapter()
    /**
     * Reused for every request. pageIndex, the FromDate and ToDate properties and quickSearch are
     * overwritten before each call.
     */
    private var paramEntity = CalendarParamEntity()
    /**
     * Set to true after a next-page request is sent and cleared at the end of
     * successGetListCalendar. While true, the scroll listener sends no further request, and the
     * response is appended instead of replacing the list.
     */
    private var isProcessingLoadMore = false
    /**
     * True only when the last response held at least 20 rows.
     */
    private var canLoadMore = false
    /**
     * Assigned in getFilterCache or createCacheDefault. displayTime, convertFilterToParam and the
     * dialog read it, so getFilterCache must run first.
     */
    private lateinit var filterEntity: ListTaskFilterEntity
    /**
     * Only ever set to true, in successGetUserPermission. It decides the add placeholder row and
     * is passed to the detail screen and the tab adapter.
     */
    private var isHasAddPermission = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar
    }

    override fun getPresenter(): ICalendarContract.ICalendarPresenter {
        // Builds the presenter around this view and the base class's compositeDisposable.
        return CalendarPresenter(this, compositeDisposable)
    }

    /**
     * Hàm khởi tạo dữ liệu
     */
    override fun initView(view: View) {
        try {
            // Registering first lets the sticky notification count event arrive at once. The view
            // already exists here, so displayNotificationCount can find its badge.
            EventBus.getDefault().register(this)
            // Must come before displayTime and any refresh, because both read the lateinit
            // filterEntity.
            getFilterCache()
            initRcvData()
            initListener()
            displayTime()
            // The list is not loaded here. successGetUserPermission requests the bosses and the
            // first page once the permission is known, so the add placeholder matches the user's
            // rights.
            mPresenter.getUserPermission()
            refreshLayout()
            // mListData is still empty here, so this shows the no-data panel until bosses arrive.
            checkListBossIsEmpty()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered check means unregister is only called for a registered subscriber.
        // Registration happens in initView but ends here, so subscribers may still run after the
        // view is gone. Their handlers catch the resulting errors.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Lấy dữ liệu sếp và nhân viên
     */
    private fun getListBoss() {
        try {
            // The result comes back through getBossSuccess.
            mPresenter.getBoss()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Hàm khởi tạo listener
     */
    private fun initListener() {
        try {
            requireView().findViewById<LinearLayout>(R.id.lnTime).setOnClickListener(timeListener)
            // Pulling the list reloads page 1 without shimmer, because the swipe indicator already
            // shows progress. successGetListCalendar turns the indicator off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swMain).setOnRefreshListener {
                refreshList(false)
            }
            requireView().findViewById<RecyclerView>(R.id.rcvData).addOnScrollListener(scrollListener)
            requireView().findViewById<RelativeLayout>(R.id.frNotify).setOnClickListener {
                // The tapped view goes to disableView before the notification screen starts.
                GovCommon.disableView(it)
                AloneFragmentActivity.with(this).start(NotificationFragment::class.java)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Khởi tạo rcv dữ liệu
     */
    private fun initRcvData() {
        try {
            layoutManager = LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = layoutManager
            // itemListener is declared further down, but property initializers run at
            // construction, before initView, so it is already set here.
            adapter.register(CalendarEntity::class.java, CalendarViewHolder(mActivity, itemListener))
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            // Starts from an empty mutable ArrayList, which later appends cast to.
            adapter.items = ArrayList()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * xử lý click vào ngày thực hiện
     */
    private val timeListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // Inside the callback, it is the dialog's chosen filter, not the clicked view. Its
            // fields are copied into the existing filterEntity and saved as JSON under
            // CALENDAR_FILTER, the key getFilterCache reads. The label is then redrawn, page 1
            // reloads with shimmer, and the new range is posted to other subscribers.
            val dialog = ListTaskFilterDialog(filterEntity, {
                filterEntity.id = it.id
                filterEntity.text = it.text
                filterEntity.fromDate = it.fromDate
                filterEntity.toDate = it.toDate
                PreferenceHelper.getInstance().put("CALENDAR_FILTER", convertObjectToJson(filterEntity))
                displayTime()
                refreshList(true)
                EventBus.getDefault().post(EventFromDateAndToDate(filterEntity.fromDate, filterEntity.toDate))
            })
            dialog.show(mActivity.supportFragmentManager)
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * Hiển thị dữ liệu trong thời gian trong filter
     */
    private fun displayTime() {
        try {
            // API 24 and above take the FROM_HTML_MODE_LEGACY flag. Older versions use the
            // deprecated one-argument form. Both fill the same string resource with the filter
            // label, the start date and the end date as dd/MM/yyyy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<AppCompatTextView>(R.id.tvTime).text = Html.fromHtml(getString(R.string.calendar_time_display)
                    .format(
                        filterEntity.text,
                        DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.fromDate).toDate(), "dd/MM/yyyy"),
                        DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.toDate).toDate(), "dd/MM/yyyy")
                    ), Html.FROM_HTML_MODE_LEGACY)

            } else {
                @Suppress("DEPRECATION")
                requireView().findViewById<AppCompatTextView>(R.id.tvTime).text = Html.fromHtml(getString(R.string.calendar_time_display).format(
                    filterEntity.text,
                    DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.fromDate).toDate(), "dd/MM/yyyy"),
                    DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.toDate).toDate(), "dd/MM/yyyy")
                ))
            }
        } catch (e: Exception) {
            handleException(e)

        }
    }

    /**
     * Load lại dữ liệu
     */
    fun refreshList(needShimmer: Boolean) {
        try {
            // Shimmer replaces both the list and the no-data panel until successGetListCalendar
            // hides it again.
            if (needShimmer) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.GONE
            }
            callServiceGetData(false)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Gọi api lấy danh sách công việc
     */
    private fun callServiceGetData(isLoadMore: Boolean) {
        try {
            // A next-page call moves to the following page, for example from 2 to 3. Any other
            // call restarts at page 1.
            if (isLoadMore) {
                paramEntity.pageIndex++
            } else {
                paramEntity.pageIndex = 1
            }
            convertFilterToParam()
            mPresenter.getData(paramEntity)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Chuyển dữ liệu filter sang param
     */
    private fun convertFilterToParam() {
        try {
            // Preset ranges are recomputed from the current date on every request. Only CUSTOM
            // keeps the stored dates. The recomputed ISO strings are written back into
            // filterEntity.
            if (filterEntity.id != TaskDateEnum.CUSTOM.code) {
                val array = getDateRange(filterEntity.id)
                filterEntity.fromDate = DateTimeUtil.convertDateToString(array[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                filterEntity.toDate = DateTimeUtil.convertDateToString(array[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            }
            // Only the yyyy-MM-dd part of each bound is sent, so the time and zone in the stored
            // strings are dropped.
            paramEntity.customParam.addProperty("FromDate", DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.fromDate).toDate(), "yyyy-MM-dd"))
            paramEntity.customParam.addProperty("ToDate", DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.toDate).toDate(), "yyyy-MM-dd"))
            // A fresh quick search with an empty SearchValue is attached on every request.
            val quickSearch = JsonObject()
            quickSearch.addProperty("SearchValue", "")
            paramEntity.quickSearch = quickSearch
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Khởi tạo viewPager
     */
    private fun initViewPager() {
        try {
            val listTab: ArrayList<Fragment> = ArrayList()
            // With three or more bosses the tabs scroll and are centered. With one or two they are
            // fixed and fill the width.
            if (mListData.size > 2) {
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabMode = TabLayout.MODE_SCROLLABLE
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
            } else {
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabMode = TabLayout.MODE_FIXED
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabGravity = TabLayout.GRAVITY_FILL
            }
            // listTab is passed empty. The adapter gets edit rights if either GovCommon reports
            // add or edit permission or the role check set isHasAddPermission.
            mAdapterViewPager = CalendarViewPagerAdapter(mActivity, childFragmentManager, listTab, mListData, (GovCommon.hasAddEditPermission() || isHasAddPermission))
            requireView().findViewById<CustomViewpager>(R.id.vpContent).adapter = mAdapterViewPager
            // Swiping between pages is turned off, so the page changes only through the tabs or
            // setOnFocusTabBoss.
            requireView().findViewById<CustomViewpager>(R.id.vpContent).setSwipePagingEnabled(false)
            requireView().findViewById<CustomViewpager>(R.id.vpContent).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Restyles every tab on each selection. The selected tab gets the blue background
                // and white texts. All others get the white background, the unselected header
                // color and a black name.
                override fun onPageSelected(position: Int) {
                    for (i in mListData.indices) {
                        if (i == position) {
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.setBackgroundResource(R.drawable.bg_blue_radius_tab)
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvTextHeader)?.setTextColor(resources.getColor(R.color.white))
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvTextName)?.setTextColor(resources.getColor(R.color.white))
                        } else {
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.setBackgroundResource(R.drawable.bg_white_radius_tab)
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvTextHeader)?.setTextColor(resources.getColor(R.color.textUnSelectItem))
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvTextName)?.setTextColor(resources.getColor(R.color.black))
                        }
                    }

                }

            })
            // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must
            // be set after it.
            requireView().findViewById<TabLayout>(R.id.tlTabLayout).setupWithViewPager(requireView().findViewById<CustomViewpager>(R.id.vpContent))
            for (i in mListData.indices) {
                // Each tab gets its adapter view, styled as selected only for the tab TabLayout
                // currently reports as selected.
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.setCustomView(mAdapterViewPager?.getTabView(i, i == requireView().findViewById<TabLayout>(R.id.tlTabLayout).selectedTabPosition))
            }

        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Init refresh layout tab
     */
    private fun refreshLayout() {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpCalendarOverview).setOnRefreshListener {
                // The indicator is turned off at once, since this pull only triggers work
                // elsewhere.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swpCalendarOverview).isRefreshing = false
                // With no bosses yet, the whole chain restarts from permissions. Otherwise the tab
                // pages are told to refresh through EventCalendarRefreshLayout.
                if (mListData.isEmpty()) {
                    mPresenter.getUserPermission()
                } else {
                    EventBus.getDefault().post(EventCalendarRefreshLayout())
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Xử lý dữ liệu cho thanh filter thời gian thực hiện
     */
    private fun getFilterCache() {
        try {
            // The cached value is the JSON of a ListTaskFilterEntity, saved by the dialog callback
            // and by createCacheDefault.
            val filterCache = PreferenceHelper.getInstance().get("CALENDAR_FILTER", String::class.java)
            if (StringUtility.isNullOrEmpty(filterCache)) {
                createCacheDefault()
            } else {
                filterEntity = Gson().fromJson(filterCache, ListTaskFilterEntity::class.java)
                // a range such as this week is counted from today, and kept so for the bosses' pages
                convertFilterToParam()
                PreferenceHelper.getInstance().put("CALENDAR_FILTER", convertObjectToJson(filterEntity))
            }
        } catch (e: Exception) {
            handleException(e)
            // If the cached JSON cannot be parsed, the default filter replaces it, so filterEntity
            // is still assigned.
            createCacheDefault()
        }
    }

    /**
     * Tạo dữ liệu mặc định cho thanh filter thời gian thực hiện
     */
    private fun createCacheDefault() {
        try {
            // The default is this week. Start and end come from index 0 and index 1 of
            // getThisWeek, formatted as ISO strings with milliseconds and zone offset.
            filterEntity = ListTaskFilterEntity(TaskFilterEnum.CALENDAR, TaskDateEnum.THIS_WEEK.code, getString(TaskDateEnum.THIS_WEEK.text))
            filterEntity.fromDate = DateTimeUtil.convertDateToString(DateTimeHelper.getThisWeek()[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            filterEntity.toDate = DateTimeUtil.convertDateToString(DateTimeHelper.getThisWeek()[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            PreferenceHelper.getInstance().put("CALENDAR_FILTER", convertObjectToJson(filterEntity))
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Lấy mảng dữ liệu trong filter
     */
    private fun getDateRange(code: Int): Array<Date> {
        // Returns the start at index 0 and the end at index 1, as convertFilterToParam reads them.
        // CUSTOM never gets here because the caller skips it. Any code not listed falls to the
        // last-year range.
        return when (code) {
            TaskDateEnum.THIS_WEEK.code -> {
                DateTimeHelper.getThisWeek()
            }
            TaskDateEnum.LAST_WEEK.code -> {
                DateTimeHelper.getLastWeek()
            }
            TaskDateEnum.NEXT_WEEK.code -> {
                DateTimeHelper.getNextWeek()
            }
            TaskDateEnum.THIS_MONTH.code -> {
                DateTimeHelper.getThisMonth(Calendar.getInstance().time)
            }
            TaskDateEnum.LAST_MONTH.code -> {
                DateTimeHelper.getLastMonth(Calendar.getInstance().time)
            }
            TaskDateEnum.THIS_QUARTER.code -> {
                DateTimeHelper.getThisQuarter(Calendar.getInstance().time)
            }
            TaskDateEnum.LAST_QUARTER.code -> {
                DateTimeHelper.getLastQuarter(Calendar.getInstance().time)
            }
            TaskDateEnum.THIS_YEAR.code -> {
                DateTimeHelper.getThisYear(Calendar.getInstance().time)
            }
            else -> {
                DateTimeHelper.getLastYear(Calendar.getInstance().time)
            }
        }
    }

    /**
     * Get position by bossID
     */
    private fun getPositionByBossID(bossID: String?): Int {
        // Linear search on userID. If nothing matches, or the list is empty, it returns 0, so an
        // unknown boss selects the first tab.
        try {
            if (mListData.isNotEmpty()) {
                for (i in mListData.indices) {
                    if (mListData[i].userID == bossID) {
                        return i
                    }
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

        return 0
    }

    /**
     * Dữ liệu trả về nếu lỗi
     */
    override fun onFailed() {
        try {
            // Only a toast is shown. The shimmer, the swipe indicator and the paging flags are
            // left as they are.
            Toast.makeText(mActivity, getText(R.string.ApplicationError), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Dũ liệu trả về sếp và nhân viên
     */
    override fun getBossSuccess(listBoss: ArrayList<BossEntity>?) {
        try {
            // A null or empty response leaves the current bosses and tabs untouched.
            if (!listBoss.isNullOrEmpty()) {
                mListData = listBoss
                checkListBossIsEmpty()
                initViewPager()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Check list boss có item hay không
     */
    private fun checkListBossIsEmpty() {
        try {
            // Either the no-data panel or the tabs and pager are visible, never both.
            if (mListData.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendarOverview).visibility = View.VISIBLE
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).visibility = View.GONE
                requireView().findViewById<CustomViewpager>(R.id.vpContent).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendarOverview).visibility = View.GONE
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).visibility = View.VISIBLE
                requireView().findViewById<CustomViewpager>(R.id.vpContent).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Dữ liệu trả về lịch biểu
     */
    override fun successGetListCalendar(data: ArrayList<CalendarEntity>) {
        try {
            // Whatever the result, the shimmer goes, the list shows, and the swipe indicator
            // stops.
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swMain).isRefreshing = false
            if (data.isNotEmpty()) {
                // Next-page rows are appended and only the new range is announced. For example, 21
                // rows plus 20 new ones insert at position 21 with count 20. No placeholder is
                // added on an append.
                if (isProcessingLoadMore) {
                    val sizeBeforeAdd = adapter.items.size
                    (adapter.items as ArrayList<Any>).addAll(data)
                    adapter.notifyItemRangeInserted(sizeBeforeAdd, data.size)
                } else {
                    // A first page gets the add placeholder at index 0 when allowed, then replaces
                    // the whole list.
                    checkAddItem(data)
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                }
            } else {
                // An empty first page clears the list, except for a possible placeholder, and
                // shows the empty message. An empty next page changes nothing.
                if (!isProcessingLoadMore) {
                    checkAddItem(data)
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.ivNoData).setImageResource(R.drawable.ic_task_empty)
                    requireView().findViewById<TextView>(R.id.tvNoData).text = getString(R.string.no_data)
                }
            }
            // data.size is counted after checkAddItem, so on a first page the placeholder counts
            // too. For example, 19 rows plus the placeholder make 20, which allows loading more.
            canLoadMore = data.size >= 20
            isProcessingLoadMore = false
        } catch (e: Exception) {
            handleException(e)
            // Cleared here as well, so a failure while showing rows does not block later page
            // loads.
            isProcessingLoadMore = false
        }
    }

    /**
     * Thêm item thêm mới vào đầu danh sách nếu có quyền thêm
     */
    private fun checkAddItem(data: ArrayList<CalendarEntity>) {
        // Changes the passed list in place, inserting a blank CalendarEntity flagged as the add
        // item at index 0.
        if (isHasAddPermission) {
            val calendarEntity = CalendarEntity()
            calendarEntity.isAddItem = true
            data.add(0, calendarEntity)
        }
    }

    /**
     * Dữ liệu trả về phân quyền
     */
    override fun successGetUserPermission(data: JsonObject) {
        try {
            // Permission.Roles is read as one string and matched by substring. For example, a
            // roles string containing Schedule_ADD grants adding. Both branches load the bosses.
            // Without a Permission object or Roles, no bosses are requested, but the list still
            // reloads.
            if (data.has("Permission") && data.get("Permission").isJsonObject) {
                if (data.getAsJsonObject("Permission").has("Roles")) {
                    val permission = data.getAsJsonObject("Permission").get("Roles").asString
                    if (permission.contains("ADMIN") ||
                        permission.contains("Schedule;") ||
                        permission.contains("Schedule_EDIT") ||
                        permission.contains("Schedule_ADD")
                    ) {
                        isHasAddPermission = true
                        getListBoss()
                    } else {
                        getListBoss()
                    }
                }
            }
            // Runs after isHasAddPermission is decided, so the first page already knows whether to
            // add the placeholder.
            refreshList(true)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * xử lý click item
     */
    private val itemListener = object : CalendarViewHolder.ItemListener {
        override fun onClick(item: CalendarEntity) {
            try {
                // Opens the detail screen with the entry and the current add permission.
                AloneFragmentActivity.with(mActivity)
                    .parameters(CalendarDetailFragment.newBundle(item, isHasAddPermission))
                    .start(CalendarDetailFragment::class.java)
            } catch (e: Exception) {
                handleException(e)
            }
        }

        override fun onClickAdd() {
            try {
                // Opens the add dialog with a null first argument. Its callback reloads the list
                // when it runs.
                val fragment = AddCalendarFragment(null, AddCalendarCallback(this@CalendarFragment))
                fragment.show(mActivity.supportFragmentManager)
            } catch (e: Exception) {
                handleException(e)
            }
        }
    }

    /**
     * Lắng nghe cuộn danh sách để tải thêm dữ liệu
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Nothing happens while checkNetworkWithToast returns false. The check runs on every
            // scroll event.
            if (checkNetworkWithToast(mActivity)) {
                val totalItem = layoutManager.itemCount
                val lastItem = layoutManager.findLastVisibleItemPosition()
                if (!isProcessingLoadMore) {
                    // Loads the next page once the last visible row is within 10 of the end. For
                    // example, 40 rows with row 30 visible gives 40 <= 40, so it loads.
                    if (totalItem <= (lastItem + 10) && canLoadMore) {
                        callServiceGetData(true)
                        // Set right after sending, so further scroll events wait until
                        // successGetListCalendar clears it.
                        isProcessingLoadMore = true
                    }
                }
            }
        }
    }

    /**
     * Hàm nhận sự kiện giảm thông báo
     */
    @Subscribe
    fun decreaseNotification(event: EventDecreaseNotificationCount) {
        try {
            decreaseNotificationCount()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Nhận số lượng thông báo lần đầu
     */
    @Subscribe(sticky = true)
    fun onGetNotificationCountFirstTime(event: NotificationNumberDisplayForFirstTime) {
        // Being sticky, this also receives the last posted count when the fragment registers. It
        // overwrites the counter rather than adding to it.
        notificationCount = event.notifyCount
        displayNotificationCount(notificationCount)

    }

    /**
     * Biến đếm số lượng thông báo
     */
    var notificationCount = 0

    /**
     * Nhận sự kiện tăng số lượng thông báo
     */
    @Subscribe
    fun onInCreateNotificationCount(event: EventInCreateNotificationCount) {
        try {
            increaseNotificationCount()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * hàm tăng số lượng thông báo lên 1 khi lắng nghe sự kiện
     */
    private fun increaseNotificationCount() {
        try {
            notificationCount += 1
            displayNotificationCount(notificationCount)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * hàm giảm số lượng thông báo xuống 1 khi lắng nghe sự kiện
     */
    fun decreaseNotificationCount() {
        try {
            notificationCount -= 1
            displayNotificationCount(notificationCount)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * hàm hiển thị số lượng thông báo
     * @param count là số lượng thông báo
     */
    fun displayNotificationCount(count: Int) {
        try {
            // The badge hides at zero or below and caps its text. For example, 150 shows 99+.
            requireView().findViewById<TextView>(R.id.tvCount).visibility = if (count > 0) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tvCount).text = if (count > 99) "99+" else "$count"
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Update receiver nếu thêm mới lịch biểu
     */
    private class AddCalendarCallback(mFragment: CalendarFragment) : (CalendarEntity) -> Unit {
        /**
         * Held weakly so the dialog's callback does not keep the fragment alive. If the fragment
         * has been collected, invoke does nothing.
         */
        var mFragment = WeakReference(mFragment)
        override fun invoke(calendar: CalendarEntity) {
            mFragment.get()?.refreshList(true)
        }

    }

    /**
     * Any EventReloadCalendar reloads page 1 with shimmer.
     */
    @Subscribe
    fun onReloadEvent(event: EventReloadCalendar) {
        refreshList(true)
    }

    /**
     * Init focus tab position
     */
    @Subscribe
    fun setOnFocusTabBoss(event: EventTabBossFocus) {
        // A null or empty bossID selects the first page. Otherwise the page is the index of that
        // boss in mListData, or 0 when the boss is not found.
        try {
            if (event.bossID.isNullOrEmpty()) {
                requireView().findViewById<CustomViewpager>(R.id.vpContent).currentItem = 0
            } else {
                requireView().findViewById<CustomViewpager>(R.id.vpContent).currentItem = getPositionByBossID(event.bossID)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
