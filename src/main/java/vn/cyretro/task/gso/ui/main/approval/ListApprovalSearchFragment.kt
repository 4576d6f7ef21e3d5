/*
 * Runs a search screen for tasks awaiting approval. Each non-empty search, swipe refresh,
 * organization change or reload event fills one ListTaskParamEntity with the current organization,
 * the search text and the saved filter chips, then passes it to the presenter. Results come back
 * through successGetListTask, which either replaces the list or appends a page while a load-more
 * is in flight. The chosen organization and the filter list persist in PreferenceHelper under
 * "ORGANIZATION_LIST_TASK" and "LIST_APPROVAL_FILTER". The scroll listener and the result callback
 * share the paging state held in paramEntity, isProcessingLoadMore and canLoadMore.
 */
package vn.cyretro.task.gso.ui.main.approval

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.business.UIBusiness
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.customview.dialog.ListTaskFilterDialog
import vn.cyretro.task.gso.customview.dialog.OrganizationDialog
import vn.cyretro.task.gso.customview.dialog.ReasonApprovalDialog
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.events.OnReloadEvent
import vn.cyretro.task.gso.events.SearchFilterEvent
import vn.cyretro.task.gso.ui.main.add.organization.IOrganizationContract
import vn.cyretro.task.gso.ui.main.add.organization.OrganizationPresenter
import vn.cyretro.task.gso.ui.main.list.BaseListTaskFragment
import vn.cyretro.task.gso.ui.main.list.ListTaskFilterConverter
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils
import vn.cyretro.task.gso.viewholder.list.ListApprovalViewHolder
import vn.cyretro.task.gso.viewholder.list.ListTaskFilterViewHolder

/**
 * Acts as the view for two presenters: ListApprovalPresenter delivers task pages, and
 * OrganizationPresenter delivers the organization list used as a fallback when nothing is cached.
 */
class ListApprovalSearchFragment : BaseFragment<IListApprovalContract.IListApprovalPresenter>(),
    IListApprovalContract.IListApprovalView, IOrganizationContract.IOrganizationView {
    /**
     * filterAdapter shows the horizontal filter chips, and adapter shows the TaskDetailEntity
     * results. Both are internal, so other code in the same module can read or update them.
     */
    internal val filterAdapter = MultiTypeAdapter()
    internal val adapter = MultiTypeAdapter()
    /**
     * Created on the first request and then reused, so pageIndex carries over between load-more
     * calls. Every request rewrites its organization, page, search text and filter fields before
     * sending.
     */
    private var paramEntity: ListTaskParamEntity? = null

    /**
     * Layout manager của adapter
     */
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Đang tải thêm dữ liệu hay không
     */
    private var isProcessingLoadMore: Boolean = false
    /**
     * Set by successGetListTask from the size of the last page. The scroll listener requests the
     * next page only while this is true.
     */
    private var canLoadMore: Boolean = false
    /**
     * Stays null until it is restored from preferences, picked in the dialog or filled from the
     * organization list. Its organizationUnitID goes into every request.
     */
    private var currentOrganizationEntity: OrganizationEntity? = null
    /**
     * Uses the fragment's compositeDisposable and reports back through successGetListOrganization.
     */
    private val organizationPresenter = OrganizationPresenter(this, compositeDisposable)
    /**
     * getFilterCache and createCacheDefault replace this list rather than mutate it, so it must be
     * assigned before initRcvFilter hands it to filterAdapter.
     */
    internal var listTaskFilterEntity = arrayListOf<ListTaskFilterEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_approval_search
    }

    /**
     * Hàm khởi tạo view
     */
    override fun initView(view: View) {
        try {
            // The guard keeps a re-run of initView from registering the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            (mActivity as AloneFragmentActivity).setStatusBarColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.blue_primary
                )
            )
            // Order matters: the filter cache must be loaded before initRcvFilter binds
            // listTaskFilterEntity, and initRcvData must create layoutManager before the scroll
            // listener can run.
            getFilterCache()
            initRcvFilter()
            initRcvData()
            initSearchView()
            initListener()

            // A cached organization avoids a network call. Otherwise the presenter fetches every
            // organization, and successGetListOrganization picks one.
            var jsonData = PreferenceHelper.getInstance()
                .get("ORGANIZATION_LIST_TASK", String::class.java)
            if (StringUtility.isNullOrEmpty(jsonData)) {
                organizationPresenter.getAllOrganization()
            } else {
                currentOrganizationEntity = GovCommon.convertJsonToObject(
                    jsonData!!,
                    OrganizationEntity::class.java
                )
                // No search starts here. The list stays empty behind the search prompt until the
                // user submits text.
                requireView().findViewById<TextView>(R.id.tvOrganization).text =
                    currentOrganizationEntity?.organizationUnitName
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in initView and stops reload events from reaching a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Hàm tải lại danh sách khi nhận sự kiện reload
     */
    @Subscribe
    fun onReloadEvent(event: OnReloadEvent) {
        // Refreshes without shimmer and does not check the search box. A reload with an empty box
        // still requests page 1 with an empty searchValue.
        refreshList(false)
    }

    /**
     * Hàm xử lý khi gọi API lấy thông tin tổ chức thành công
     */
    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            if (data.isNullOrEmpty()) {
                // An empty or null result falls back to organization ID 1. This fallback is
                // neither cached nor shown in tvOrganization, so the next launch asks the server
                // again.
                currentOrganizationEntity = OrganizationEntity(organizationUnitID = 1)
            } else {
                // The first entry becomes the default. It is saved as JSON so that later initView
                // calls skip the request.
                currentOrganizationEntity = data[0]
                PreferenceHelper.getInstance()
                    .put(
                        "ORGANIZATION_LIST_TASK",
                        GovCommon.convertObjectToJson(currentOrganizationEntity!!)
                    )
                requireView().findViewById<TextView>(R.id.tvOrganization).text =
                    currentOrganizationEntity?.organizationUnitName
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm xử lý sau khi lấy thành công thông tin công việc
     */
    override fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int) {
        try {
            // Every result, including an empty one, first clears the loading state: it hides the
            // shimmer, shows the list, stops the swipe indicator and hides the empty panel before
            // branching.
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swMain).isRefreshing = false
            requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.GONE
            if (data.isNullOrEmpty()) {
                //Không có dữ liệu
                if (!isProcessingLoadMore) {
                    adapter.items = arrayListOf<TaskDetailEntity>()
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.ivNoData)
                        .setImageResource(R.drawable.ic_img_search_empty)
                    requireView().findViewById<TextView>(R.id.tvNoData).text =
                        getString(R.string.empty_result_search)
                }
            } else {
                //Thêm dữ liệu vào danh sách
                if (isProcessingLoadMore) {
                    // For example, with 30 rows shown and a next page of 30, pastItem is 29 and
                    // positions 30 to 59 are reported as inserted.
                    val pastItem = adapter.items.size - 1
                    (adapter.items as ArrayList<TaskDetailEntity>).addAll(data)
                    adapter.notifyItemRangeInserted(pastItem + 1, data.size)
                } else {
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                }
            }
            //Có load thêm dữ liệu không
            canLoadMore = (data?.count() ?: 0) >= 30
            // Also cleared in the catch block, so one failed callback does not block paging for
            // good.
            isProcessingLoadMore = false

            //Hiển thị kết quả tìm kiếm
            requireView().findViewById<AppCompatTextView>(R.id.tvSearchCount).text =
                String.format(
                    getString(R.string.list_approval_search_count),
                    total.toString()
                )
            if (requireView().findViewById<AppCompatTextView>(R.id.tvSearchCount).visibility == View.GONE) {
                requireView().findViewById<AppCompatTextView>(R.id.tvSearchCount).visibility =
                    View.VISIBLE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            isProcessingLoadMore = false
        }
    }

    /**
     * Hàm cập nhật tổ chức đang chọn
     */
    fun updateOrganization() {
        try {
            // Re-reads the organization saved under ORGANIZATION_LIST_TASK and reloads with
            // shimmer. If nothing is saved, the !! throws, handleException absorbs it, and the
            // list stays as it was.
            val jsonData =
                PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)
            currentOrganizationEntity =
                GovCommon.convertJsonToObject(jsonData!!, OrganizationEntity::class.java)
            requireView().findViewById<TextView>(R.id.tvOrganization).text =
                currentOrganizationEntity?.organizationUnitName
            refreshList(true)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm lấy danh sách công việc
     */
    internal fun callServiceGetData(isLoadMore: Boolean) {
        try {
            if (paramEntity == null) {
                paramEntity = ListTaskParamEntity(
                    pageIndex = 1,
                )
            }
            // Copied on every call, so an organization change also applies to later load-more
            // pages.
            paramEntity!!.organizationUnitID = currentOrganizationEntity?.organizationUnitID

            //Index trang
            if (isLoadMore) {
                // For example, the first search sends page 1, and the next two load-mores send
                // pages 2 and 3. Any call that is not a load-more resets the page to 1.
                paramEntity?.pageIndex = paramEntity?.pageIndex!! + 1
            } else {
                paramEntity?.pageIndex = 1
            }

            //Tìm kiếm
            paramEntity?.searchValue =
                requireView().findViewById<SearchView>(R.id.searchView).etSearch.text.toString()

            // Applies the current filter chips to the same paramEntity right before it is sent.
            convertFilterToParam()

            //Thực hiện gọi api lấy danh sách công việc
            mPresenter.getData(paramEntity!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm chuyển các dữ liệu lọc thành paramater lấy dữ liễu
     */
    private fun convertFilterToParam() {
        try {
            // The exception is caught here, so the request still goes out with whatever fields
            // were already set.
            ListTaskFilterConverter.convertFilterToParam(paramEntity!!, listTaskFilterEntity)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm làm mới danh sách
     */
    internal fun refreshList(isShimer: Boolean) {
        try {
            // Shimmer is used for submitted searches, organization changes and updateOrganization.
            // Swipe refresh and reload events pass false, since the swipe indicator or the
            // existing list is already on screen.
            if (isShimer) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.GONE
            }
            // A refresh always restarts from page 1.
            callServiceGetData(false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm khởi tạo sự kiện view
     */
    private fun initListener() {
        try {
            requireView().findViewById<LinearLayout>(R.id.lnOrganization)
                .setOnClickListener(organizationListener)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swMain)
                .setOnRefreshListener {
                    // Swipe refresh searches only when the box has text. Otherwise the indicator
                    // is stopped at once, so it does not keep spinning with no request behind it.
                    if (!StringUtility.isNullOrEmpty(
                            requireView().findViewById<SearchView>(R.id.searchView).etSearch.text.toString()
                        )
                    )
                        refreshList(false)
                    else
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swMain).isRefreshing =
                            false
                }
            requireView().findViewById<RecyclerView>(R.id.rcvData)
                .addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Event chọn tổ chức
     */
    private var organizationListener: View.OnClickListener =
        View.OnClickListener {
            GovCommon.disableView(it)
            // The dialog's callback gets the chosen organization. It stores it, shows its name and
            // caches it as JSON, which is the same key initView and updateOrganization read.
            OrganizationDialog(
                organizationForContact = false,
                currentOrganization = currentOrganizationEntity
            ) {
                //Update  tổ chức
                currentOrganizationEntity = it
                requireView().findViewById<TextView>(R.id.tvOrganization).text =
                    currentOrganizationEntity!!.organizationUnitName
                PreferenceHelper.getInstance()
                    .put(
                        "ORGANIZATION_LIST_TASK",
                        GovCommon.convertObjectToJson(
                            currentOrganizationEntity!!
                        )
                    )

                //Tải lại dữ liệu
                if (!StringUtility.isNullOrEmpty(
                        requireView().findViewById<SearchView>(R.id.searchView).etSearch.text.toString()
                    )
                )
                    refreshList(true)

                // Posted in every case, whether or not a reload happened, with
                // isUpdateOrganization set.
                EventBus.getDefault().post(SearchFilterEvent(isUpdateOrganization = true))
            }.show(mActivity.supportFragmentManager)
        }

    /**
     * Hàm scroll recyclerview
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            //Check network
            if (GovCommon.checkNetworkWithToast(mActivity)) {
                // Kiểm tra đã scroll đến cuối danh sách hay chưa
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                //Khi chưa đang tải thêm dữ liệu
                if (!isProcessingLoadMore) {
                    // This prefetches 15 rows ahead. For example, with 30 items loaded and
                    // position 15 as the last visible row, 30 <= 30 holds, so page 2 is requested
                    // while 15 rows remain below.
                    if (totalItemCount <= lastVisibleItem + 15) {
                        if (canLoadMore) {
                            callServiceGetData(true)
                            // successGetListTask reads this flag to append instead of replace.
                            // Until it is cleared, it keeps further scroll events from firing
                            // duplicate page requests.
                            isProcessingLoadMore = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Hàm khởi tạo recyclerview hiển thị dữ liệu
     */
    private fun initRcvData() {
        try {
            // Kept in a field because the scroll listener needs its itemCount and last visible
            // position.
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = layoutManager
            // Only TaskDetailEntity is registered. Every item put into adapter must be of that
            // type.
            adapter.register(
                TaskDetailEntity::class.java,
                ListApprovalViewHolder(
                    mActivity,
                    itemListener
                )
            )
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            // Starts from an empty ArrayList, so the cast in the load-more path holds even before
            // the first result.
            adapter.items = arrayListOf()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm xử lý sự  kiện click item trong rcvData
     */
    private val itemListener = object : ListApprovalViewHolder.ItemListener {
        override fun onClick(item: TaskDetailEntity) {
            // Opens the task detail screen in AloneFragmentActivity with only the row's taskID.
            AloneFragmentActivity.with(this@ListApprovalSearchFragment)
                .parameters(TaskDetailFragment.newBundle(item.taskID))
                .start(TaskDetailFragment::class.java)
        }

        override fun onClickDate(position: Int) {
            try {
                // The row is looked up by position in the current adapter items. The cast assumes
                // every item is a TaskDetailEntity.
                val item: TaskDetailEntity =
                    adapter.items[position] as TaskDetailEntity
                // The item, this fragment and the position go to DueDateCallback, which ties the
                // picked date back to this row.
                UIBusiness.selectDueDate(
                    item,
                    childFragmentManager,
                    DueDateCallback(item, this@ListApprovalSearchFragment, position)
                )
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClickEmployee(position: Int) {
            try {
                val item: TaskDetailEntity =
                    adapter.items[position] as TaskDetailEntity

                // Rebuilds the row's current executor from executorID and executorName, then
                // passes it with the task to UIBusiness.selectImplementer.
                val executor = EmployeeEntity(
                    item.executorID,
                    fullName = item.executorName
                )

                UIBusiness.selectImplementer(
                    executor,
                    item,
                    childFragmentManager,
                    ImplementerCallback(item, this@ListApprovalSearchFragment, position)
                )
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onApprove(item: TaskDetailEntity) {
            try {
                // Approve and decline share one dialog and differ only by the isApproval flag,
                // true here and false in onDecline.
                showDialogPendingApproval(true, item)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onDecline(item: TaskDetailEntity) {
            try {
                showDialogPendingApproval(false, item)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Hàm xử lý khi người dùng thực hiện phê duyệt công việc
     */
    private fun showDialogPendingApproval(isApproval: Boolean, task: TaskDetailEntity) {
        try {
            // The dialog is shown only when a fragment manager is available. Otherwise the tap
            // does nothing.
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                ReasonApprovalDialog.newInstance(
                    task.taskID,
                    isApproval,
                    SearchApprovalReasonListener(task, isApproval, this@ListApprovalSearchFragment)
                ).show(fragmentManager)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm khởi tạo recyclerview filter
     */
    private fun initRcvFilter() {
        try {
            // The chips scroll horizontally above the results.
            requireView().findViewById<RecyclerView>(R.id.rcvFilter).layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            filterAdapter.register(
                ListTaskFilterEntity::class.java,
                ListTaskFilterViewHolder(
                    mActivity,
                    itemFilterListener
                )
            )
            requireView().findViewById<RecyclerView>(R.id.rcvFilter).adapter = filterAdapter

            // The adapter receives the same list instance that convertFilterToParam later reads.
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm xử lý sự kiện click item trong rcvFilter
     */
    private val itemFilterListener = object : ListTaskFilterViewHolder.ItemListener {
        override fun onClick(item: ListTaskFilterEntity) {
            try {
                // fromApproval is set before show. The dialog reports changes to
                // FilterChangeCallback, which holds this fragment.
                ListTaskFilterDialog(item, FilterChangeCallback(this@ListApprovalSearchFragment)).apply {
                    this.fromApproval = true
                    show(this@ListApprovalSearchFragment.mActivity.supportFragmentManager)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Lấy dữ liệu lọc đã lưu
     */
    private fun getFilterCache() {
        try {
            val jsonData =
                PreferenceHelper.getInstance().get("LIST_APPROVAL_FILTER", String::class.java)
            if (StringUtility.isNullOrEmpty(jsonData)) {
                // When nothing is saved, default filters are created and saved right away.
                createCacheDefault()
            } else {
                val gson: Gson = Gson()
                // Gson needs the full generic list type from SearchApprovalFilterListType to
                // rebuild the element type of the list.
                listTaskFilterEntity = gson.fromJson(jsonData, SearchApprovalFilterListType().type)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // Unreadable saved JSON falls back to defaults, which also overwrite the bad cache.
            createCacheDefault()
        }
    }

    /**
     * Hàm lưu cache bộ lọc mặc đinh
     */
    private fun createCacheDefault() {
        try {
            // isApproval = true asks BaseListTaskFragment for the approval variant of the default
            // filter set.
            listTaskFilterEntity = BaseListTaskFragment.createDefaultFilter(requireContext(), isApproval = true)

            PreferenceHelper.getInstance()
                .put("LIST_APPROVAL_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm khởi tạo search view tìm kiếm
     */
    private fun initSearchView() {
        try {
            requireView().findViewById<SearchView>(R.id.searchView)
                .setVisibleCancelButton(true)
            requireView().findViewById<SearchView>(R.id.searchView)
                .setCancelButtonColor(R.color.white)
            requireView().findViewById<SearchView>(R.id.searchView)
                .setHint(R.string.list_approval_search_hint)
            requireView().findViewById<SearchView>(R.id.searchView)
                .setOnCancelConsumer {
                    // Cancel closes the whole hosting activity, not just the search.
                    mActivity.finish()
                }
            requireView().findViewById<SearchView>(R.id.searchView)
                .setOnSearchConsumer {
                    // A non-empty query triggers a shimmer refresh. An empty query resets the
                    // screen locally with no request: the count becomes 0, paging is disabled and
                    // the list is cleared.
                    if (!StringUtility.isNullOrEmpty(it))
                        refreshList(true)
                    else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvSearchCount).text =
                            String.format(
                                getString(R.string.list_approval_search_count),
                                0.toString()
                            )
                        canLoadMore = false
                        requireView().findViewById<AppCompatImageView>(R.id.ivNoData)
                            .setImageResource(R.drawable.ic_img_search_empty)
                        requireView().findViewById<TextView>(R.id.tvNoData).text =
                            getString(R.string.empty_result_search)
                        requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility =
                            View.VISIBLE
                        adapter.items = arrayListOf<TaskDetailEntity>()
                        adapter.notifyDataSetChanged()
                    }
                }
            // The first state shows the empty_search_task prompt instead of the no-result text,
            // and the keyboard opens on the search field.
            requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivNoData)
                .setImageResource(R.drawable.ic_img_search_empty)
            requireView().findViewById<TextView>(R.id.tvNoData).text =
                getString(R.string.empty_search_task)
            adapter.items = arrayListOf()
            adapter.notifyDataSetChanged()
            KeyboardUtils.showKeyboardWithEditText(requireView().findViewById<SearchView>(R.id.searchView).etSearch)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): IListApprovalContract.IListApprovalPresenter {
        // Uses the same compositeDisposable as organizationPresenter.
        return ListApprovalPresenter(this, compositeDisposable)
    }
}
