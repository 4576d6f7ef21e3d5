package vn.cyretro.task.gso.ui.main.list

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.business.UIBusiness
import vn.cyretro.task.gso.customview.dialog.ListTaskFilterDialog
import vn.cyretro.task.gso.customview.dialog.OrganizationDialog
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.TaskDateEnum
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.enums.TaskResourceEnum
import vn.cyretro.task.gso.enums.TaskRoleEnum
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.enums.TaskTypeEnum
import vn.cyretro.task.gso.events.SearchFilterEvent
import vn.cyretro.task.gso.ui.main.add.organization.IOrganizationContract
import vn.cyretro.task.gso.ui.main.add.organization.OrganizationPresenter
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.viewholder.list.ListTaskFilterViewHolder
import vn.cyretro.task.gso.viewholder.list.ListTaskViewHolder

/**
 * Phần chung của màn danh sách công việc, danh sách phê duyệt và tìm kiếm công việc:
 * bộ lọc, tổ chức, phân trang, làm mới, chọn thời hạn và người thực hiện
 * @param P lớp presenter lấy danh sách
 * @param isApproval là danh sách phê duyệt (bộ lọc, sự kiện tìm kiếm của phê duyệt) hay danh sách công việc
 */
abstract class BaseListTaskFragment<P : IBasePresenter>(private val isApproval: Boolean) :
    BaseFragment<P>(), IOrganizationContract.IOrganizationView {
    /**
     * filterAdapter holds the horizontal filter chips, and adapter holds the task rows.
     */
    internal val filterAdapter = MultiTypeAdapter()
    internal val adapter = MultiTypeAdapter()
    /**
     * Created on the first request and then reused, so pageIndex carries over from one load-more
     * to the next.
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
     * True only when the last response held at least 30 items, the page size this screen assumes.
     */
    protected var canLoadMore: Boolean = false
    private var currentOrganizationEntity: OrganizationEntity? = null
    /**
     * Shares this fragment's compositeDisposable, so organization calls are tied to the same
     * disposal.
     */
    private val organizationPresenter = OrganizationPresenter(this, compositeDisposable)
    /**
     * This list is replaced wholesale by the cache readers. filterAdapter keeps the old reference
     * until its items are assigned again.
     */
    internal var listTaskFilterEntity = arrayListOf<ListTaskFilterEntity>()

    /**
     * Khóa lưu bộ lọc
     */
    private val filterCacheKey: String
        get() = if (isApproval) "LIST_APPROVAL_FILTER" else "LIST_TASK_FILTER"

    /**
     * Có tải danh sách ngay khi có tổ chức hay không (màn tìm kiếm chờ nhập từ khóa)
     */
    protected open val isLoadOnStart: Boolean = true

    /**
     * Ảnh, nội dung hiển thị khi không có dữ liệu
     */
    protected open val noDataImage: Int = R.drawable.ic_task_empty
    /**
     * Subclasses override these to show their own empty-state image and text.
     */
    protected open val noDataText: Int = R.string.no_data

    /**
     * Kiểu dữ liệu của bộ lọc đã lưu
     */
    protected abstract fun getFilterCacheType(): Type

    /**
     * Callback khi chọn bộ lọc
     */
    protected abstract fun createFilterCallback(): (ListTaskFilterEntity) -> Unit

    /**
     * Callback khi chọn thời hạn của công việc
     */
    protected abstract fun createDateCallback(item: TaskDetailEntity, position: Int): (TaskDetailEntity) -> Unit

    /**
     * Callback khi chọn người thực hiện của công việc
     */
    protected abstract fun createExecutorCallback(item: TaskDetailEntity, position: Int): (EmployeeEntity) -> Unit

    /**
     * Hàm gọi api lấy danh sách
     */
    protected abstract fun requestData(param: ListTaskParamEntity)

    /**
     * Hàm khởi tạo view
     */
    override fun initView(view: View) {
        // Order matters here. EventBus is registered first. The filter cache is read before
        // filterAdapter takes the list. layoutManager, which is lateinit, is set in initRcvData
        // before the scroll listener can read it and before any refresh.
        try {
            initScreen()
            getFilterCache()
            initRcvFilter()
            initRcvData()
            initSearchView()
            initListener()

            // The selected organization is stored under one key shared by both tabs. When it is
            // missing, the first load starts in successGetListOrganization instead.
            val jsonData = PreferenceHelper.getInstance()
                .get("ORGANIZATION_LIST_TASK", String::class.java)
            if (StringUtility.isNullOrEmpty(jsonData)) {
                organizationPresenter.getAllOrganization()
            } else {
                currentOrganizationEntity = GovCommon.convertJsonToObject(
                    jsonData!!,
                    OrganizationEntity::class.java
                )
                showOrganization()
                if (isLoadOnStart) {
                    refreshList(true)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm hiển thị tổ chức đang chọn
     */
    private fun showOrganization() {
        requireView().findViewById<TextView>(R.id.tvOrganization).text =
            currentOrganizationEntity?.organizationUnitName
    }

    /**
     * Hàm khởi tạo màn hình trước các view (các tab đăng ký nhận sự kiện)
     */
    protected open fun initScreen() {
        // EventBus throws if the same subscriber registers twice, so this checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Hàm khởi tạo search view tìm kiếm (chỉ màn tìm kiếm)
     */
    protected open fun initSearchView() {
    }

    /**
     * Hàm cập nhật lại bộ lọc, tổ chức khi thay đổi ở màn tìm kiếm
     */
    @Subscribe
    fun onSearchFilterEvent(event: SearchFilterEvent) {
        try {
            // Organization changes apply to every tab. Filter changes apply only to tabs of the
            // matching list type.
            if (event.isUpdateOrganization) {
                updateOrganization()
            } else if (event.isApproval == isApproval) {
                getFilterCache()
                filterAdapter.items = listTaskFilterEntity
                filterAdapter.notifyDataSetChanged()
                refreshList(true)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm xử lý khi gọi API lấy thông tin tổ chức thành công
     */
    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            if (data.isNullOrEmpty()) {
                // With no organizations, unit 1 is used. It is neither saved nor shown, so the
                // next start asks the server again.
                currentOrganizationEntity = OrganizationEntity(organizationUnitID = 1)
            } else {
                currentOrganizationEntity = data[0]
                PreferenceHelper.getInstance()
                    .put(
                        "ORGANIZATION_LIST_TASK",
                        GovCommon.convertObjectToJson(currentOrganizationEntity!!)
                    )
                showOrganization()
            }
            if (isLoadOnStart) {
                refreshList(true)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm xử lý sau khi lấy thành công danh sách
     */
    fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int) {
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swMain).isRefreshing = false
            requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.GONE
            // An empty page during load-more keeps the current rows. An empty first page clears
            // the list and shows the no-data view.
            if (data.isNullOrEmpty()) {
                //Không có dữ liệu
                if (!isProcessingLoadMore) {
                    adapter.items = arrayListOf<TaskDetailEntity>()
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.ivNoData)
                        .setImageResource(noDataImage)
                    requireView().findViewById<TextView>(R.id.tvNoData).text =
                        getString(noDataText)
                }
            } else {
                //Thêm dữ liệu vào danh sách
                if (isProcessingLoadMore) {
                    // New rows are inserted after the old ones. For example, 30 rows plus 30 new
                    // gives notifyItemRangeInserted(30, 30). The cast holds because every
                    // assignment to adapter.items here is an ArrayList.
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
            // Cleared after every response, including empty ones, so scrolling can ask for the
            // next page. A page of 25 items sets canLoadMore to false and ends paging.
            isProcessingLoadMore = false

            showTotal(total)
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // Also cleared on failure, otherwise load-more would stay blocked.
            isProcessingLoadMore = false
        }
    }

    /**
     * Hàm hiển thị tổng số kết quả (chỉ màn tìm kiếm)
     */
    protected open fun showTotal(total: Int) {
    }

    /**
     * Hàm cập nhật tổ chức đang chọn
     */
    fun updateOrganization() {
        try {
            val jsonData =
                PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)
            // Expects the organization to be saved already. If it is missing, !! throws, the catch
            // handles it, and the list is not reloaded.
            currentOrganizationEntity =
                GovCommon.convertJsonToObject(jsonData!!, OrganizationEntity::class.java)
            showOrganization()
            refreshList(true)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm lấy danh sách
     */
    internal fun callServiceGetData(isLoadMore: Boolean) {
        try {
            if (paramEntity == null) {
                paramEntity = ListTaskParamEntity(
                    pageIndex = 1,
                )
            }
            // The organization is copied on every call, so a change applies to the next page too.
            paramEntity!!.organizationUnitID = currentOrganizationEntity?.organizationUnitID

            //Index trang
            if (isLoadMore) {
                // Load-more asks for the next page. Any other call resets to page 1.
                paramEntity!!.pageIndex = paramEntity!!.pageIndex + 1
            } else {
                paramEntity!!.pageIndex = 1
            }

            //Tìm kiếm (chỉ màn tìm kiếm có từ khóa)
            paramEntity!!.searchValue = getSearchValue()

            // Filters are written into the param on every call, so later pages use the current
            // filters.
            ListTaskFilterConverter.convertFilterToParam(paramEntity!!, listTaskFilterEntity)

            //Thực hiện gọi api lấy danh sách
            requestData(paramEntity!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Từ khóa tìm kiếm (chỉ màn tìm kiếm)
     */
    protected open fun getSearchValue(): String? = null

    /**
     * Có tải lại dữ liệu khi làm mới, đổi tổ chức hay không (màn tìm kiếm cần có từ khóa)
     */
    protected open fun canRefresh(): Boolean = true

    /**
     * Hàm làm mới danh sách
     */
    internal fun refreshList(isShimer: Boolean) {
        try {
            // Only explicit reloads show the shimmer. Swipe refresh relies on its own spinner,
            // which successGetListTask stops.
            if (isShimer) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.GONE
            }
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
                    // When no request will be made, the spinner is stopped here, since nothing
                    // else would clear it.
                    if (canRefresh())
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
            // The chosen organization is saved under the shared key so the other tab can read it
            // in updateOrganization.
            OrganizationDialog(false, currentOrganizationEntity) {
                //Update  tổ chức
                currentOrganizationEntity = it
                showOrganization()
                PreferenceHelper.getInstance()
                    .put(
                        "ORGANIZATION_LIST_TASK",
                        GovCommon.convertObjectToJson(
                            currentOrganizationEntity!!
                        )
                    )

                //Tải lại dữ liệu
                if (canRefresh())
                    refreshList(true)

                // Runs even when canRefresh is false, so the other tab is always told.
                onOrganizationChanged()
            }.show(mActivity.supportFragmentManager)
        }

    /**
     * Hàm báo tổ chức đã đổi: đặt lại tổ chức ở tab còn lại (tab công việc 0, tab phê duyệt 1)
     */
    protected open fun onOrganizationChanged() {
        (parentFragment as? MainListFragment)?.updateOrganization(if (isApproval) 0 else 1)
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
                    // Requests early, 15 rows before the end. With 30 rows loaded, the next page
                    // is requested once position 15 is visible.
                    if (totalItemCount <= lastVisibleItem + 15) {
                        if (canLoadMore) {
                            callServiceGetData(true)
                            // Blocks further requests until successGetListTask clears the flag.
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
            // Must be set before the scroll listener runs, because it reads this lateinit field.
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = layoutManager
            // Task rows are registered before the adapter is attached.
            adapter.register(
                TaskDetailEntity::class.java,
                createItemViewHolder()
            )
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            // Starts with an empty ArrayList so the load-more cast holds.
            adapter.items = arrayListOf()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Dòng hiển thị công việc trong rcvData
     */
    protected open fun createItemViewHolder(): ItemViewBinder<TaskDetailEntity, *> {
        return ListTaskViewHolder(
            mActivity,
            itemListener
        )
    }

    /**
     * Hàm xử lý sự  kiện click item trong rcvData
     */
    protected open inner class TaskItemListener : ListTaskViewHolder.ItemListener {
        override fun onClick(item: TaskDetailEntity) {
            AloneFragmentActivity.with(this@BaseListTaskFragment)
                .parameters(TaskDetailFragment.newBundle(item.taskID))
                .start(TaskDetailFragment::class.java)
        }

        override fun onClickDate(position: Int) {
            try {
                // The position comes from the adapter, and the callbacks receive it so they can
                // update that row.
                val item: TaskDetailEntity =
                    adapter.items[position] as TaskDetailEntity
                UIBusiness.selectDueDate(
                    item,
                    childFragmentManager,
                    createDateCallback(item, position)
                )
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClickEmployee(position: Int) {
            try {
                val item: TaskDetailEntity =
                    adapter.items[position] as TaskDetailEntity

                // The current executor is built from the task so the picker can show it as
                // selected.
                val executor = EmployeeEntity(
                    userID = item.executorID,
                    fullName = item.executorName
                )

                UIBusiness.selectImplementer(
                    executor,
                    item,
                    childFragmentManager,
                    createExecutorCallback(item, position)
                )
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Created during construction, before initView calls createItemViewHolder.
     */
    private val itemListener = TaskItemListener()

    /**
     * Hàm khởi tạo recyclerview filter
     */
    private fun initRcvFilter() {
        try {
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

            // The adapter holds this list instance, so a later reassignment of
            // listTaskFilterEntity needs a new items assignment.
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
                showFilterDialog(ListTaskFilterDialog(item, createFilterCallback()))
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Hàm hiển thị dialog chọn bộ lọc
     */
    protected open fun showFilterDialog(dialog: ListTaskFilterDialog) {
        dialog.show(mActivity.supportFragmentManager)
    }

    /**
     * Lấy dữ liệu lọc đã lưu
     */
    private fun getFilterCache() {
        try {
            val jsonData =
                PreferenceHelper.getInstance().get(filterCacheKey, String::class.java)
            if (StringUtility.isNullOrEmpty(jsonData)) {
                createCacheDefault()
            } else {
                val gson: Gson = Gson()
                // The type token keeps the element type that Gson would lose to erasure. A parse
                // failure falls to the catch, which restores the defaults.
                listTaskFilterEntity = gson.fromJson(jsonData, getFilterCacheType())
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // Any read failure replaces the filters with defaults and overwrites the saved value.
            createCacheDefault()
        }
    }

    /**
     * Hàm lưu cache bộ lọc mặc đinh
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity = createDefaultFilter(mActivity, isApproval)
            PreferenceHelper.getInstance()
                .put(filterCacheKey, GovCommon.convertObjectToJson(listTaskFilterEntity))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    companion object {
        /**
         * Bộ lọc mặc định (tất cả) của danh sách công việc hoặc danh sách phê duyệt,
         * dùng chung với các màn tìm kiếm
         */
        fun createDefaultFilter(context: Context, isApproval: Boolean): ArrayList<ListTaskFilterEntity> {
            // The approval list gets five filters and the task list six, in this order, which is
            // the chip order.
            val types = if (isApproval) {
                arrayOf(
                    TaskFilterEnum.STATUS, TaskFilterEnum.TYPE, TaskFilterEnum.DEADLINE,
                    TaskFilterEnum.CREATE_DATE, TaskFilterEnum.SEND_APPROVAL_DATE
                )
            } else {
                arrayOf(
                    TaskFilterEnum.STATUS, TaskFilterEnum.TYPE, TaskFilterEnum.ROLE,
                    TaskFilterEnum.RESOURCE, TaskFilterEnum.DEADLINE, TaskFilterEnum.CREATE_DATE
                )
            }
            val filters = arrayListOf<ListTaskFilterEntity>()
            for (type in types) {
                //Mã và tên của lựa chọn "tất cả"
                val (code, text) = when (type) {
                    TaskFilterEnum.STATUS -> TaskStatusEnum.ALL.code to TaskStatusEnum.ALL.text
                    TaskFilterEnum.TYPE -> TaskTypeEnum.ALL.code to TaskTypeEnum.ALL.text
                    TaskFilterEnum.ROLE -> TaskRoleEnum.ALL.code to TaskRoleEnum.ALL.text
                    TaskFilterEnum.RESOURCE -> TaskResourceEnum.ALL.code to TaskResourceEnum.ALL.text
                    else -> TaskDateEnum.EMPTY.code to TaskDateEnum.EMPTY.text
                }
                // The label is resolved now, and the cache stores it as text.
                filters.add(ListTaskFilterEntity(type, code, context.getString(text)))
            }
            return filters
        }
    }
}
