package vn.cyretro.task.gso.ui.main.notification

import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import kotlinx.android.synthetic.main.fragment_notification.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.entity.notification.ExtraDataRaw
import vn.cyretro.task.gso.entity.notification.GetNotificationParam
import vn.cyretro.task.gso.entity.notification.ListNotificationParam
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.events.EventCallBackNotification
import vn.cyretro.task.gso.events.EventDecreaseNotificationCount
import vn.cyretro.task.gso.events.EventReselectTab
import vn.cyretro.task.gso.events.NotificationNumberDisplayForFirstTime
import vn.cyretro.task.gso.ui.main.calendar.CalendarFragment
import vn.cyretro.task.gso.ui.main.contact.ContactFragment
import vn.cyretro.task.gso.ui.main.list.MainListFragment
import vn.cyretro.task.gso.ui.main.report.ReportFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.ItemLoading
import vn.cyretro.task.gso.viewholder.LoadingBinder
import vn.cyretro.task.gso.viewholder.NotificationViewHolder

class NotificationFragment : BaseFragment<INotificationContract.INotificationPresenter>(),
    INotificationContract.INotificationView {

    lateinit var adapter: MultiTypeAdapter
    lateinit var layoutManager: LinearLayoutManager
    var items = arrayListOf<Any>()
    private var isProcessingLoadMore = false
    private var canLoadMore = false
    private var currentViewType = NotificationFilterPopup.ALL_NOTIFY
    private var isFirstTime = true

    override fun getPresenter(): INotificationContract.INotificationPresenter {
        return NotificationPresenter(this, compositeDisposable)
    }

    /**
     * kiêần tra nếu là lần đầu tiên mở notification thì gọi api get data
     */
    fun getDataFirstTime() {
        // The initial load runs once per fragment instance, even if initView runs again for a new
        // view.
        if (isFirstTime) {
            refreshData(true)
            isFirstTime = false
        }
    }

    private fun decreaseNotificationCount() {
        try {
            EventBus.getDefault().post(EventDecreaseNotificationCount())
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Khởi tạo listener
     */
    private fun initListener() {
        try {
            lnFilter.setOnClickListener {
                GovCommon.disableView(it)
                showPopupFilter()
            }

            icBack.setOnClickListener {
                mActivity.mNavigator.popFragment()
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Khởi tạo Recylerview
     */
    private fun initRecyclerView() {
        try {
            adapter = MultiTypeAdapter()
            layoutManager = LinearLayoutManager(mActivity)
            rcvData.layoutManager = layoutManager
            adapter.register(
                NotificationEntity::class.java,
                NotificationViewHolder { notifyItem, needUpdateView, index ->
                    notifyItem.extraData?.let { rawData ->
                        navigateNotification(rawData, notifyItem)
                        updateViewNotify(notifyItem, needUpdateView, index)
                    }
                }
            )
            adapter.register(ItemLoading::class.java, LoadingBinder())
            adapter.items = items
            rcvData.adapter = adapter
            rcvData.itemAnimator = null
            rcvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (GovCommon.checkNetworkWithToast(mActivity)) {
                        val totalItemCount = layoutManager.itemCount
                        val lastVisible = layoutManager.findLastVisibleItemPosition()
                        // Bắt đầu load more khi còn cách cuối danh sách 10 item
                        if (!isProcessingLoadMore && totalItemCount <= lastVisible + 10 && canLoadMore) {
                            // The offset is read before the loading row is appended, so it counts
                            // only the rows already loaded. With 20 rows shown, the next page is
                            // requested from 20.
                            loadMoreData()
                            items.add(ItemLoading())
                            adapter.notifyItemInserted(adapter.itemCount - 1)
                            // This stays true until a success callback clears it, so further
                            // scrolls cannot queue a second page while one is pending.
                            isProcessingLoadMore = true
                        }
                    }
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hàm load more
     */
    private fun loadMoreData() {
        try {
            // With one row or none, no page is requested.
            if (adapter.items.size > 1) {
                val cacheUser = GovCommon.getCacheUser()
                if (currentViewType == NotificationFilterPopup.NOT_READ) {
                    mPresenter.getListNotification(
                        GetNotificationParam(
                            cacheUser.userID,
                            adapter.items.size,
                            tenantID = cacheUser.tenantID,
                            isView = "false"
                        ), false, false
                    )
                } else {
                    mPresenter.getListNotification(
                        GetNotificationParam(
                            cacheUser.userID,
                            adapter.items.size,
                            tenantID = cacheUser.tenantID
                        ), false, false
                    )
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * đánh dấu tất cả đã đọc
     */
    private fun markAsReadAll() {
        mPresenter.markAllAsRead()
    }

    /**
     * mở màn detail task
     */
    private fun navigateNotification(rawData: ExtraDataRaw, item: NotificationEntity) {
        try {
            val taskID = rawData.taskID?.toIntOrNull()
            /**
             * Cập nhật lịch riêng mượn phòng
             */
            if (item.action == NotificationEntity.TasGov_Update_Working_Schedule ||
                item.action == NotificationEntity.TasGov_Update_Working_Schedule_Edit
            ) {
                EventBus.getDefault()
                    .post(EventCallBackNotification(rawData.userID ?: ""))
                mActivity.finish()
            } else {
                // A missing or non-numeric taskID shows the generic error instead of opening the
                // detail screen.
                if (taskID != null) {
                    AloneFragmentActivity.with(this)
                        .parameters(TaskDetailFragment.newBundle(taskID))
                        .start(TaskDetailFragment::class.java)
                } else {
                    showToastError(getString(R.string.ApplicationError))
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * load lại data
     */
    private fun refreshData(showLoading: Boolean) {
        try {
            val cacheUser = GovCommon.getCacheUser()
            if (currentViewType == NotificationFilterPopup.NOT_READ) {
                // No offset is passed, and true marks it as a refresh, so the response replaces
                // the list instead of appending.
                mPresenter.getListNotification(
                    GetNotificationParam(
                        cacheUser.userID,
                        tenantID = cacheUser.tenantID,
                        isView = "false"
                    ), showLoading, true
                )
            } else {
                mPresenter.getListNotification(
                    GetNotificationParam(
                        cacheUser.userID,
                        tenantID = cacheUser.tenantID
                    ), showLoading, true
                )
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getListNotificationSuccess(data: List<NotificationEntity>?, isRefreshData: Boolean) {
        try {
            swSwipeRefreshLayout.isRefreshing = false
            // Any response, full or empty, releases the load-more lock set in the scroll listener.
            isProcessingLoadMore = false
            if (data.isNullOrEmpty()) {
                // An empty page ends paging whether it came from a refresh or a load more.
                canLoadMore = false
                if (isRefreshData) {
                    lnNoData.visibility = View.VISIBLE
                    items.clear()
                    adapter.notifyDataSetChanged()
                } else {
                    items.removeAt(adapter.itemCount - 1)
                    // the loading row was last: its place is the new item count
                    adapter.notifyItemRemoved(adapter.itemCount)
                }
            } else {
                lnNoData.visibility = View.GONE
                if (isRefreshData) {
                    items.clear()
                    items.addAll(data)
                    adapter.notifyDataSetChanged()
                } else {
                    // A load-more response always finds its loading row last, because the scroll
                    // listener appended it after the existing rows.
                    items.removeAt(adapter.itemCount - 1)
                    adapter.notifyItemRemoved(adapter.itemCount)
                    items.addAll(data)
                    // The new rows start where the loading row was. With 15 rows before, and 10
                    // arriving, itemCount becomes 25 and the range is 15..24.
                    adapter.notifyItemRangeInserted(adapter.itemCount - data.size, data.size)
                }

                // Only a full page suggests more data exists; a shorter page means the end was
                // reached, and scrolling stops requesting.
                if (data.size == ListNotificationParam.SIZE) {
                    canLoadMore = true
                } else {
                    canLoadMore = false
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun markAllAsDone(isSuccess: Boolean) {
        try {
            if (isSuccess) {
                // The list is reloaded so that every row shows as read.
                refreshData(true)
                // Sticky, so a badge that subscribes later still reads zero after everything was
                // marked read.
                EventBus.getDefault().postSticky(NotificationNumberDisplayForFirstTime(0))
            } else {
                showToastError(getString(R.string.ApplicationError))
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getListNotificationFail() {
        try {
            lnNoData.visibility = View.VISIBLE
            items.clear()
            adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Bắt sự kiện chọn tab
     *
     * @param eventReselectTab
     */
    @Subscribe
    fun onEventReselect(eventReselectTab: EventReselectTab) {
        try {
            if (tabToScroll == eventReselectTab.typeTab)
                // The list counts as already at the top when its first child sits at the
                // RecyclerView's own y. Only then does a reselect refresh; otherwise it scrolls up
                // first.
                if (rcvData.getChildAt(0).y == rcvData.y) {
                    refreshData(false)
                    // This refresh passes no shimmer, so the swipe spinner is shown by hand; the
                    // success callback hides it.
                    swSwipeRefreshLayout.isRefreshing = true
                } else {
                    rcvData.scrollToPosition(0)
                }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * insert notify ngay khi có thay đổi
     */
    fun insertNotificationRightNow(notifyItem: NotificationEntity) {
        try {
            // A pushed notification goes to the top and the list scrolls there so it is seen.
            items.add(0, notifyItem)
            adapter.notifyItemInserted(0)
            rcvData.scrollToPosition(0)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun setShimmerLoading(isVisible: Boolean) {
        try {
            if (isVisible) {
                lnNoData.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the list's layout space while the shimmer
                // covers it.
                rcvData.visibility = View.INVISIBLE
                sflShimmer.visibility = View.VISIBLE
                sflShimmer.startShimmer()
            } else {
                // Hiding does nothing unless the shimmer is showing, so rcvData is not forced
                // visible from another state.
                if (sflShimmer.visibility == View.VISIBLE) {
                    sflShimmer.stopShimmer()
                    sflShimmer.visibility = View.INVISIBLE
                    rcvData.visibility = View.VISIBLE
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hiển thị popupwindow lọc thông báo
     */
    private fun showPopupFilter() {
        try {
            val bubbleFilter = NotificationFilterPopup(mActivity) { index ->
                if (index == NotificationFilterPopup.MARK_AS_READ) {
                    markAsReadAll()
                } else {
                    // Switching the filter replaces the whole list from the first page.
                    currentViewType = index
                    setTextViewType()
                    refreshData(true)
                }
            }
            // The popup opens with the active filter marked.
            bubbleFilter.setCurrentTypeSelect(currentViewType)
            bubbleFilter.height = ViewGroup.LayoutParams.WRAP_CONTENT
            bubbleFilter.showAsDropDown(lnFilter, resources.getDimensionPixelOffset(R.dimen.dimen_8), 0, Gravity.BOTTOM)
            GovCommon.dimBehind(bubbleFilter)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Update lại trạng thái seen/unseen
     */
    private fun updateViewNotify(notifyItem: NotificationEntity, needUpdateView: Boolean, index: Int) {
        // Nothing happens for an item that does not need a view update, so the count is not
        // decreased twice.
        if (needUpdateView) {
            mPresenter.updateViewNotify(notifyItem)
            decreaseNotificationCount()
            if (currentViewType == ListNotificationParam.UNREAD_NOTIFY) {
                // In the unread view an item that has just been read no longer belongs, so it is
                // dropped rather than restyled.
                items.removeAt(index)
                adapter.notifyItemRemoved(index)
                // The rows below the removed one are rebound, so the index each one hands back to
                // the click callback matches its new position.
                adapter.notifyItemRangeChanged(index, items.size)
                // Removing the last unread item shows the empty state.
                if (adapter.itemCount == 0) {
                    lnNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Cập nhật loại filter notification
     */
    private fun setTextViewType() {
        if (currentViewType == NotificationFilterPopup.ALL_NOTIFY) {
            tvFilter.text = getString(R.string.all)
        } else {
            tvFilter.text = getString(R.string.not_read)
        }
    }

    /**
     * hàm cập nhật lại badge
     */
    private fun updateNotificationCount(count: Int) {
        try {
            val mainFragment =
                mActivity.supportFragmentManager.findFragmentByTag("MainFragment")
            mainFragment?.let {
                // Only these four types tagged "MainFragment" get the badge count; any other
                // fragment is skipped.
                if (mainFragment is MainListFragment) {
                    mainFragment.displayNotificationCount(count)
                } else if (mainFragment is ContactFragment) {
                    mainFragment.displayNotificationCount(count)
                } else if (mainFragment is ReportFragment) {
                    mainFragment.displayNotificationCount(count)
                } else if (mainFragment is CalendarFragment) {
                    mainFragment.displayNotificationCount(count)
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun initView(view: View) {
        when (mActivity) {
            is AloneFragmentActivity -> {
                (mActivity as AloneFragmentActivity).setStatusBarColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.blue_primary
                    )
                )
            }
        }
        getDataFirstTime()
        EventBus.getDefault().register(this)
        try {
            swSwipeRefreshLayout.setOnRefreshListener {
                // The swipe spinner is hidden at once, and this refresh runs without the shimmer.
                swSwipeRefreshLayout.isRefreshing = false
                refreshData(false)
            }
            setTextViewType()
            initRecyclerView()
            initListener()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_notification
    }

    companion object {
        fun newInstance(screenName: String) = NotificationFragment()
    }
}
