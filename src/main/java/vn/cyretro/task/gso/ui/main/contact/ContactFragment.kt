/*
 * Shows a paged contact list that can be filtered by a selected organization unit, by search text
 * and by one of two employee tabs. It also shows a header that depends on permission, and an
 * unread-notification badge. Every filter change goes through refreshData, which resets to page 1
 * and calls getData; getData asks ContactPresenter for a page and hands the result to processData,
 * which fills the shared items list. A scroll listener requests the next page while the last page
 * came back full. The selected organization is stored as JSON under a preference key, so it
 * survives restarts. EventBus events keep the badge count and the header visibility up to date.
 */
package vn.cyretro.task.gso.ui.main.contact

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.customview.dialog.OrganizationDialog
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.contact.Contact
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.events.EventDecreaseNotificationCount
import vn.cyretro.task.gso.events.EventInCreateNotificationCount
import vn.cyretro.task.gso.events.EventSetCacheUserInfo
import vn.cyretro.task.gso.events.NotificationNumberDisplayForFirstTime
import vn.cyretro.task.gso.ui.main.add.organization.IOrganizationContract
import vn.cyretro.task.gso.ui.main.add.organization.OrganizationPresenter
import vn.cyretro.task.gso.ui.main.contact.detail.ChoosePhoneNumberDialog
import vn.cyretro.task.gso.ui.main.contact.detail.ContactDetailFragment
import vn.cyretro.task.gso.ui.main.list.MainListFragment
import vn.cyretro.task.gso.ui.main.notification.NotificationFragment
import vn.cyretro.task.gso.ui.main.personal.PersonalFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.StringUtility

class ContactFragment : BaseFragment<ContactPresenter>(), IOrganizationContract.IOrganizationView {
    /**
     * Created in initRvData over the same items list, so initRvData must run before any
     * processData call touches it.
     */
    lateinit var adapter: ContactAdapter
    val title: String get() = arguments?.getString("TITLE") ?: ""
    private val mUserPermission: Boolean get() = arguments?.getBoolean("USER_PERMISSION") ?: false
    /**
     * Backing list for the adapter; processData either clears it (page 1) or appends to it.
     */
    var items = ArrayList<Contact>()
    /**
     * Index of the page last requested. refreshData resets it to 1 and the scroll listener
     * increments it before each load-more request.
     */
    var pageIndex = 1
    /**
     * Status code sent with each request: 3 while the working tab is selected (the initial tab)
     * and 6 while the retired tab is selected.
     */
    private var mStatus = 3
    /**
     * True only when the last page returned exactly 20 items, meaning another page may exist;
     * false until the first full page arrives.
     */
    private var canLoadMore = false
    /**
     * Set before a load-more request and cleared in processData, so repeated scroll callbacks do
     * not fire duplicate page requests.
     */
    private var isProcessingLoadMore = false
    /**
     * Shares this fragment's compositeDisposable with the main presenter; used only to fetch the
     * organization list when no unit is cached.
     */
    private val organizationPresenter = OrganizationPresenter(this, compositeDisposable)
    /**
     * Organization unit used as customType in getData; null until initOrganization or the dialog
     * sets it, and getData falls back to 1 while it is null.
     */
    private var currentOrganizationEntity: OrganizationEntity? = null
    /**
     * The order matters: the adapter must exist (initRvData) before initOrganization can trigger
     * the first refreshData, because processData dereferences the lateinit adapter.
     */
    override fun initView(view: View) {
        try {
            // Registering first lets the sticky subscriber receive a notification count that was
            // posted before this fragment existed.
            EventBus.getDefault().register(this)
            initRvData()
            initOrganization()
            view.findViewById<TextView>(R.id.tvOrganization).setOnClickListener {
                GovCommon.disableView(it)
                // On selection, the chosen unit is shown, saved to preferences under the same key
                // initOrganization reads, and the list reloads from page 1 with shimmer.
                OrganizationDialog(true, currentOrganizationEntity) {
                    currentOrganizationEntity = it
                    requireView().findViewById<TextView>(R.id.tvOrganization).text =
                        currentOrganizationEntity!!.organizationUnitName
                    // lưu giá trị phòng ban được chọn vào preference
                    PreferenceHelper.getInstance()
                        .put("ORGANIZATION_CONTACT", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                    // gọi api get lại dữ liệu theo phòng ban mới
                    refreshData(true)
                    try {
                        // Đặt lại phòng ban ở hồ sơ nhân viên
                        val parentFragment = parentFragment
                        // Only when hosted inside MainListFragment is the parent told to update
                        // its organization; other hosts are skipped.
                        if (parentFragment is MainListFragment) {
                            parentFragment.updateOrganization(1)
                        }
                    } catch (ex: Exception) {
                        GovCommon.handleException(ex)
                    }

                }.show(mActivity.supportFragmentManager)
            }
            view.findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).apply {
                setOnRefreshListener {
                    // The swipe spinner is hidden at once because refreshData(true) shows the
                    // shimmer placeholder as the loading indicator instead.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).isRefreshing = false
                    refreshData(true)
                }
            }
            initSearchView()
            view.findViewById<RelativeLayout>(R.id.frNotify).setOnClickListener {
                GovCommon.disableView(it)
                AloneFragmentActivity.with(this).start(NotificationFragment::class.java)
            }
            displayUserInfo()
            initEvents()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hàm khởi tạo các sự kiện
     */
    private fun initEvents() {
        try {
            // Selecting the retired tab highlights it, dims the working tab to half alpha,
            // switches mStatus to 6 and reloads from page 1; the working-tab handler below is its
            // mirror and restores status 3.
            requireView().findViewById<TextView>(R.id.tvEmployeeRetired).setOnClickListener {
                requireView().findViewById<TextView>(R.id.tvEmployeeWorking)
                    .setBackgroundColor(ContextCompat.getColor(mActivity, R.color.blue_primary))
                requireView().findViewById<TextView>(R.id.tvEmployeeRetired)
                    .setBackgroundResource(R.drawable.bg_tab_selected)
                requireView().findViewById<TextView>(R.id.tvEmployeeWorking)
                    .setAlpha(0.5f)
                requireView().findViewById<TextView>(R.id.tvEmployeeRetired)
                    .setAlpha(1f)
                this.mStatus = 6
                refreshData(true)
            }
            requireView().findViewById<TextView>(R.id.tvEmployeeWorking).setOnClickListener {
                requireView().findViewById<TextView>(R.id.tvEmployeeRetired)
                    .setBackgroundColor(ContextCompat.getColor(mActivity, R.color.blue_primary))
                requireView().findViewById<TextView>(R.id.tvEmployeeWorking)
                    .setBackgroundResource(R.drawable.bg_tab_selected)
                requireView().findViewById<TextView>(R.id.tvEmployeeRetired)
                    .setAlpha(0.5f)
                requireView().findViewById<TextView>(R.id.tvEmployeeWorking)
                    .setAlpha(1f)
                this.mStatus = 3
                refreshData(true)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hàm khởi tạo thông tin phòng ban của người dùng
     */
    private fun initOrganization() {
        // A saved JSON string means a unit was chosen before; otherwise the unit list is fetched
        // and the first entry becomes the default.
        val organization =
            PreferenceHelper.getInstance()
                .get("ORGANIZATION_CONTACT", String::class.java)
        if (StringUtility.isNullOrEmpty(organization)) {
            // The first data load happens inside this callback, so the list stays empty until the
            // organization request answers.
            organizationPresenter.getAllOrganizationForContact {
                if (it != null && it.isNotEmpty()) {
                    currentOrganizationEntity = it[0]
                    PreferenceHelper.getInstance()
                        .put("ORGANIZATION_CONTACT", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                    requireView().findViewById<TextView>(R.id.tvOrganization).text =
                        currentOrganizationEntity?.organizationUnitName
                } else {
                    // With no units returned, a unit with organizationUnitID 1 is used, matching
                    // the fallback in getData, and the label is left unchanged.
                    currentOrganizationEntity = OrganizationEntity(organizationUnitID = 1)
                }
                refreshData(true)
            }
        } else {
            // Restores the unit from the JSON saved earlier and loads immediately, without a
            // network request for the unit list.
            currentOrganizationEntity = GovCommon.convertJsonToObject(
                organization!!,
                OrganizationEntity::class.java
            )
            requireView().findViewById<TextView>(R.id.tvOrganization).text =
                currentOrganizationEntity?.organizationUnitName
            refreshData(true)
        }
    }

    /**
     * hàm khởi tạo dữ liệu rvData
     */
    private fun initRvData() {
        try {
            // Opens the detail screen inside the main container of the hosting activity.
            val onItemClick = fun(contact: Contact) {
                mActivity.mNavigator.addFragment(
                    R.id.flMainContainer,
                    ContactDetailFragment.newInstance(contact)
                )
            }
            val onCallClick = fun(data: Contact) {
                with(data) {
                    // Shows an error toast only when both mobile and workPhone are empty;
                    // return@with leaves the lambda without calling processCall, so processCall
                    // always receives at least one number.
                    if (mobile.isNullOrEmpty()) {
                        if (workPhone.isNullOrEmpty()) {
                            GovCommon.showToastError(mActivity, getString(R.string.not_have_phone))
                            return@with
                        }
                    }
                    processCall(data)
                }
            }
            adapter =
                ContactAdapter(items, onItemClick, onCallClick)
            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter

            val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.rvData)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // check nếu không có internet thì bỏ qua
                        if (!GovCommon.checkNetworkWithToast(mActivity))
                            return
                        val totalItemCount = layoutManager.itemCount
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        // Loads the next page when the last visible row is within 20 rows of the
                        // end. For example, with 40 items and the last visible position at 20, 20
                        // + 20 = 40 ≤ 40 triggers page 3, provided the previous page was full and
                        // no request is pending.
                        if (!isProcessingLoadMore && (totalItemCount <= (lastVisibleItem + 20)) && canLoadMore) {
                            isProcessingLoadMore = true
                            pageIndex++
                            getData(status = mStatus)
                        }
                    }
                })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hàm khởi tạo searchView
     */
    private fun initSearchView() {
        try {
            requireView()
                .findViewById<SearchView>(R.id.searchView)
                .setHint(R.string.search)
            // RxTextView emits the current text on subscribe; skip(1) drops that first value so
            // opening the screen does not add a reload. Typing is deduplicated and debounced by
            // 600 ms, so a burst of keystrokes causes one refresh.
            CompositeDisposable().add(
                RxTextView.textChanges(requireView().findViewById<SearchView>(R.id.searchView).etSearch)
                    .map { charSequence ->
                        charSequence.toString()
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .debounce(600, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .skip(1)
                    .subscribeWith(object : DisposableObserver<String>() {
                        // The emitted string is not used; getData reads the search field's current
                        // text directly.
                        override fun onNext(t: String) {
                            refreshData(true)
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }
                    })
            )
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hàm lấy các số điện thoại của người dùng
     * @param: data: Contact
     */
    private fun processCall(data: Contact) {
        try {
            // Mobile is added before workPhone. A single number is dialed at once, while two
            // numbers open ChoosePhoneNumberDialog so the user can pick one.
            val phones: ArrayList<String> = ArrayList()
            if (!data.mobile.isNullOrEmpty()) {
                phones.add(data.mobile!!)
            }
            if (!data.workPhone.isNullOrEmpty()) {
                phones.add(data.workPhone!!)
            }
            // trường hợp có một số thì gọi luôn, còn có nhiều số thì ở dưới
            if (phones.size == 1)
                GovCommon.startCallOut(mActivity, phones[0])
            else
                ChoosePhoneNumberDialog(phones) {
                    GovCommon.startCallOut(mActivity, it)
                }.show(childFragmentManager)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hiển thị dữ liệu ra màn.
     * @param data : dữ liệu api trả về
     */
    private fun processData(data: ArrayList<Contact>?) {
        try {
            // Any response, even an empty one, replaces the shimmer with the list and clears the
            // load-more flag so scrolling can request again.
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.rvData).visibility = View.VISIBLE
            this.isProcessingLoadMore = false
            if (data != null && data.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.GONE
                // Page 1 means a refresh: old rows are removed before the new page is appended,
                // whereas later pages are only appended.
                if (pageIndex == 1) {
                    items.clear()
                    adapter.notifyDataSetChanged()
                }
                items.addAll(data)
                // Insert position is the new count minus the page size. For example, 20 existing
                // rows plus 20 new ones gives itemCount 40, so rows 20 through 39 are announced.
                adapter.notifyItemRangeInserted(adapter.itemCount - data.size, data.size)
                // A page of 20 means more may follow; 19 or fewer ends paging until the next
                // refresh.
                this.canLoadMore = (data.size == 20)
            } else {
                // bắt đầu không tải được nữa
                this.canLoadMore = false
                // Nếu lấy trang đầu tiên không có dữ liệu
                if (pageIndex == 1) {
                    // An empty or null result shows the no-data view and clears the list only on
                    // page 1; on later pages the loaded rows stay and paging stops.
                    requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.VISIBLE
                    items.clear()
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm hiển thị thông tin theo đúng quyền để hiển thị phần đầu màn add
     */
    private fun processUserPermission() {
        try {
            // With permission, the user info header replaces the title and the notification
            // button; without it, the reverse. The permission flag comes from the arguments given
            // to newInstance.
            if (mUserPermission) {
                requireView().findViewById<RelativeLayout>(R.id.rlInfoUserContact).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.frNotify).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlInfoUserContact).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.frNotify).visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * load lại dữ liệu từ đầu
     * @param: needShimmer hiển thi shimmer
     */
    private fun refreshData(needShimmer: Boolean = false) {
        // Every refresh restarts at page 1, so processData clears the old rows when the response
        // arrives.
        this.pageIndex = 1
        // When needShimmer is true, the list and the no-data view are hidden behind the shimmer
        // until processData runs.
        if (needShimmer) {
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.GONE
        }
        getData(status = mStatus)
    }

    override fun getPresenter(): ContactPresenter {
        // Shares the fragment's compositeDisposable, the same one passed to organizationPresenter.
        return ContactPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contact
    }

    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        // do nothing
    }

    /**
     * hàm lấy dữ liệu của trang hiện tại
     * @param: status trạng thái của nhân viên
     */
    private fun getData(status: Int) {
        try {
            // Sends the current page, search text, organization unit id (1 if none is set) and the
            // tab status; the response is always routed to processData.
            mPresenter.getListContact(
                pageIndex = pageIndex,
                keySearch = requireView().findViewById<SearchView>(R.id.searchView).etSearch.text.toString(),
                customType = currentOrganizationEntity?.organizationUnitID ?: 1,
                status = status
            ) {
                processData(it)
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hàm hiển thị số lượng thông báo chưa đọc
     * @param: count
     */
    fun displayNotificationCount(count: Int) {
        try {
            // A count of zero or below hides the badge.
            requireView().findViewById<TextView>(R.id.tvCount).visibility = if (count > 0) View.VISIBLE else View.GONE
            // Counts above 99 are capped in the text, so 150 shows as "99+" while 42 shows as
            // "42".
            requireView().findViewById<TextView>(R.id.tvCount).text =
                if (count > 99) "99+" else count.toString()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Tạo mới Fragment
     * @param: title tiêu đề màn hình
     * @param: userPermission hiển thị gì trong màn hình
     * @return: fragement mới khởi tạo
     */
    companion object {
        /**
         * The stored keys match those read by the title and mUserPermission getters; a fragment
         * built without these arguments gets "" and false.
         */
        fun newInstance(title: String, userPermission: Boolean): ContactFragment {
            val args = Bundle()
            args.putString("TITLE", title)
            args.putBoolean("USER_PERMISSION", userPermission)
            val fragment = ContactFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * hàm hiển thi thông tin cá nhân của người dùng
     */
    private fun displayUserInfo() {
        try {
            // Fills the header with the cached user's name, unit and avatar, then applies the
            // permission-based visibility.
            val user = GovCommon.getCacheUser()
            requireView().findViewById<AppCompatTextView>(R.id.tvNameContact).text =
                user.fullName // Họ và tên
            requireView().findViewById<AppCompatTextView>(R.id.tvPositionContact).text =
                user.organizationUnitName // Phòng ban
            requireView().findViewById<AvatarView>(R.id.ivAvatarContact).setTextAvatar(
                user.userID,
                GovCommon.getUserAvatarColor(Member(userID = user.userID), mActivity)
            ).setAvatarFromId(user.userID)
            requireView().findViewById<RelativeLayout>(R.id.rlInfoUserContact).setOnClickListener {
                AloneFragmentActivity.with(this).start(PersonalFragment::class.java)
            }
            processUserPermission()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    // Số thông báo chưa đọc
    var notificationCount = 0

    /**
     * hàm lấy số lượng thông báo chưa đọc lần đầu tiên
     * @param: event
     */
    @Subscribe(sticky = true)
    fun onGetNotificationCountFirstTime(event: NotificationNumberDisplayForFirstTime) {
        // Replaces the local count with the value from the event; later increments and decrements
        // start from this value.
        notificationCount = event.notifyCount
        displayNotificationCount(notificationCount)
    }

    /**
     * hàm tăng thêm 1 đơn vị vào thông báo chưa đọc
     * @param: event
     */
    @Subscribe
    fun onInCreateNotificationCount(event: EventInCreateNotificationCount) {
        try {
            this.increaseNotificationCount()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hàm giảm đi 1 đơn vị thông báo chưa đọc
     * @param: event
     */
    @Subscribe
    fun decreaseNotification(event: EventDecreaseNotificationCount) {
        try {
            this.decreaseNotificationCount()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * tăng thông báo chưa đọc
     */
    private fun increaseNotificationCount() {
        try {
            // Changes the local counter by one and redraws the badge immediately; no server call
            // is made.
            notificationCount++
            displayNotificationCount(notificationCount)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * giảm đi thông báo chưa đọc
     */
    fun decreaseNotificationCount() {
        try {
            // Mirrors the increment and redraws the badge with the new value.
            notificationCount--
            displayNotificationCount(notificationCount)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hiển thị phần đầu màn theo quyền khi thông tin người dùng được cập nhật
     * @param: events
     */
    @Subscribe
    fun processCacheUser(events: EventSetCacheUserInfo) {
        try {
            // Applies the same visibility swap as processUserPermission, but uses the permission
            // flag carried by the event instead of the fragment arguments.
            if (events.permision) {
                requireView().findViewById<RelativeLayout>(R.id.rlInfoUserContact).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.frNotify).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlInfoUserContact).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.frNotify).visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
