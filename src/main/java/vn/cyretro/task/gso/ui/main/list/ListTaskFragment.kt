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
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.business.UIBusiness
import vn.cyretro.task.gso.customview.dialog.ListTaskFilterDialog
import vn.cyretro.task.gso.customview.dialog.OrganizationDialog
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.EventAddTask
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
 * Màn danh sách công việc (tab đầu của màn danh sách)
 */
class ListTaskFragment : BaseFragment<IListTaskContract.IListTaskPresenter>(),
    IListTaskContract.IListTaskView, IOrganizationContract.IOrganizationView {
    internal val filterAdapter = MultiTypeAdapter()
    internal val adapter = MultiTypeAdapter()
    private var paramEntity: ListTaskParamEntity? = null

    /**
     * Layout manager của adapter
     */
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Đang tải thêm dữ liệu hay không
     */
    private var isProcessingLoadMore: Boolean = false
    private var canLoadMore: Boolean = false
    private var currentOrganizationEntity: OrganizationEntity? = null
    private val organizationPresenter = OrganizationPresenter(this, compositeDisposable)
    internal var listTaskFilterEntity = arrayListOf<ListTaskFilterEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_task
    }

    /**
     * Hàm khởi tạo view
     */
    override fun initView(view: View) {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            getFilterCache()
            initRcvFilter()
            initRcvData()
            initListener()

            val jsonData = PreferenceHelper.getInstance()
                .get("ORGANIZATION_LIST_TASK", String::class.java)
            if (StringUtility.isNullOrEmpty(jsonData)) {
                organizationPresenter.getAllOrganization()
            } else {
                currentOrganizationEntity = GovCommon.convertJsonToObject(
                    jsonData!!,
                    OrganizationEntity::class.java
                )
                requireView().findViewById<TextView>(R.id.tvOrganization).text =
                    currentOrganizationEntity?.organizationUnitName
                refreshList(true)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm tải lại danh sách khi thêm mới công việc
     */
    @Subscribe
    fun onAddTaskEvent(event: EventAddTask) {
        refreshList(false)
    }

    /**
     * Hàm cập nhật lại bộ lọc, tổ chức khi thay đổi ở màn tìm kiếm
     */
    @Subscribe
    fun onSearchFilterEvent(event: SearchFilterEvent) {
        try {
            if (event.isUpdateOrganization) {
                updateOrganization()
            } else if (!event.isApproval) {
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
                currentOrganizationEntity = OrganizationEntity(organizationUnitID = 1)
            } else {
                currentOrganizationEntity = data[0]
                PreferenceHelper.getInstance()
                    .put(
                        "ORGANIZATION_LIST_TASK",
                        GovCommon.convertObjectToJson(currentOrganizationEntity!!)
                    )
                requireView().findViewById<TextView>(R.id.tvOrganization).text =
                    currentOrganizationEntity?.organizationUnitName
            }
            refreshList(true)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm xử lý sau khi lấy thành công danh sách công việc
     */
    override fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int) {
        try {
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
                        .setImageResource(R.drawable.ic_task_empty)
                    requireView().findViewById<TextView>(R.id.tvNoData).text =
                        getString(R.string.no_data)
                }
            } else {
                //Thêm dữ liệu vào danh sách
                if (isProcessingLoadMore) {
                    val pastItem = adapter.items.size - 1
                    (adapter.items as ArrayList<TaskDetailEntity>).addAll(data)
                    adapter.notifyItemChanged(pastItem, data.size)
                } else {
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                }
            }
            //Có load thêm dữ liệu không
            canLoadMore = (data?.count() ?: 0) >= 30
            isProcessingLoadMore = false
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
    private fun callServiceGetData(isLoadMore: Boolean) {
        try {
            if (paramEntity == null) {
                paramEntity = ListTaskParamEntity(
                    pageIndex = 1,
                )
            }
            paramEntity!!.organizationUnitID = currentOrganizationEntity?.organizationUnitID

            //Index trang
            if (isLoadMore) {
                paramEntity!!.pageIndex = paramEntity!!.pageIndex + 1
            } else {
                paramEntity!!.pageIndex = 1
            }

            ListTaskFilterConverter.convertFilterToParam(paramEntity!!, listTaskFilterEntity)

            //Thực hiện gọi api lấy danh sách công việc
            mPresenter.getData(paramEntity!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm làm mới danh sách
     */
    internal fun refreshList(isShimer: Boolean) {
        try {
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
                    refreshList(false)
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
            OrganizationDialog(false, currentOrganizationEntity) {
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
                refreshList(true)

                //Đặt lại tổ chức ở tab phê duyệt
                (parentFragment as? MainListFragment)?.updateOrganization(1)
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
                val visibleItemCount = layoutManager.itemCount
                val pastVisibleItem = layoutManager.findLastVisibleItemPosition()

                //Khi chưa đang tải thêm dữ liệu
                if (!isProcessingLoadMore) {
                    if (visibleItemCount <= pastVisibleItem + 15) {
                        if (canLoadMore) {
                            callServiceGetData(true)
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
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = layoutManager
            adapter.register(
                TaskDetailEntity::class.java,
                ListTaskViewHolder(
                    mActivity,
                    itemListener
                )
            )
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            adapter.items = arrayListOf()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm xử lý sự  kiện click item trong rcvData
     */
    private val itemListener = object : ListTaskViewHolder.ItemListener {
        override fun onClick(item: TaskDetailEntity) {
            AloneFragmentActivity.with(this@ListTaskFragment)
                .parameters(TaskDetailFragment.newBundle(item.taskID))
                .start(TaskDetailFragment::class.java)
        }

        override fun onClickDate(position: Int) {
            try {
                val item: TaskDetailEntity =
                    adapter.items[position] as TaskDetailEntity
                UIBusiness.selectDueDate(
                    item,
                    childFragmentManager,
                    TaskDateUpdater(item, this@ListTaskFragment, position)
                )
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClickEmployee(position: Int) {
            try {
                val item: TaskDetailEntity =
                    adapter.items[position] as TaskDetailEntity

                val executor = EmployeeEntity(
                    userID = item.executorID,
                    fullName = item.executorName
                )

                UIBusiness.selectImplementer(
                    executor,
                    item,
                    childFragmentManager,
                    TaskExecutorUpdater(item, this@ListTaskFragment, position)
                )
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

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
                ListTaskFilterDialog(item, ItemFilterUpdater(this@ListTaskFragment))
                    .show(mActivity.supportFragmentManager)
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
                PreferenceHelper.getInstance().get("LIST_TASK_FILTER", String::class.java)
            if (StringUtility.isNullOrEmpty(jsonData)) {
                createCacheDefault()
            } else {
                val gson: Gson = Gson()
                listTaskFilterEntity = gson.fromJson(jsonData, ListTaskFragmentGetFilterCacheClosure().type)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            createCacheDefault()
        }
    }

    /**
     * Hàm lưu cache bộ lọc mặc đinh
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity = createDefaultFilter(mActivity)
            PreferenceHelper.getInstance()
                .put("LIST_TASK_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): IListTaskContract.IListTaskPresenter {
        return ListTaskPresenter(this, compositeDisposable)
    }

    companion object {
        /**
         * Bộ lọc mặc định của danh sách công việc (dùng chung với màn tìm kiếm công việc)
         */
        fun createDefaultFilter(context: Context): ArrayList<ListTaskFilterEntity> {
            return arrayListOf(
                ListTaskFilterEntity(
                    TaskFilterEnum.STATUS,
                    TaskStatusEnum.ALL.code,
                    context.getString(TaskStatusEnum.ALL.text)
                ),
                ListTaskFilterEntity(
                    TaskFilterEnum.TYPE,
                    TaskTypeEnum.ALL.code,
                    context.getString(TaskTypeEnum.ALL.text)
                ),
                ListTaskFilterEntity(
                    TaskFilterEnum.ROLE,
                    TaskRoleEnum.ALL.code,
                    context.getString(TaskRoleEnum.ALL.text)
                ),
                ListTaskFilterEntity(
                    TaskFilterEnum.RESOURCE,
                    TaskResourceEnum.ALL.code,
                    context.getString(TaskResourceEnum.ALL.text)
                ),
                ListTaskFilterEntity(
                    TaskFilterEnum.DEADLINE,
                    TaskDateEnum.EMPTY.code,
                    context.getString(TaskDateEnum.EMPTY.text)
                ),
                ListTaskFilterEntity(
                    TaskFilterEnum.CREATE_DATE,
                    TaskDateEnum.EMPTY.code,
                    context.getString(TaskDateEnum.EMPTY.text)
                ),
            )
        }
    }
}
