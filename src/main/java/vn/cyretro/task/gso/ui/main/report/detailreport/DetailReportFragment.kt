/*
 * Shows the task list behind one report cell, pages it from the server and shows a header for the
 * report's unit or user. Four JSON strings from the arguments set the report, status, list
 * parameters and date label. These values then drive the filter chips and each DetailReportParam
 * request. Requests go through DetailReportPresenter, which answers through onSuccessDetailReport,
 * onSuccessUser or onFail. isProcessingLoadMore, canLoadMore and currentPage are shared between
 * the scroll listener, the refresh handler and those callbacks, so each callback must clear
 * isProcessingLoadMore or paging stalls.
 */
package vn.cyretro.task.gso.ui.main.report.detailreport

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_detail_report.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.AppBarStateChangeListener
import vn.cyretro.task.gso.customview.State
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.report.EOrderBy
import vn.cyretro.task.gso.entity.report.ReportEntity
import vn.cyretro.task.gso.entity.report.detailreport.CustomParam
import vn.cyretro.task.gso.entity.report.detailreport.DetailReportParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.TaskDateEnum
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.enums.TaskRoleEnum
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.enums.TaskTypeEnum
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.list.ListTaskFilterViewHolder
import vn.cyretro.task.gso.viewholder.list.ListTaskViewHolder

/**
 * Every field below is filled by getDataBundle and initView before the first request, and the
 * lateinit layoutManager must be set before the scroll listener can run.
 */
class DetailReportFragment : BaseFragment<DetailReportPresenter>(), IDetailReportContact.IDetailReportView {
    /**
     * Report row decoded from KEY_REPORT; its orderBy picks user or unit mode in both the header
     * and the request.
     */
    private var reportEntity: ReportEntity? = null

    private var eStatusTaskReport: TaskStatusEnum? = null

    private var entity: ListTaskParamEntity? = null

    private var date: String? = null

    /**
     * Holds the filter chips; initRcvFilter hands this same list to filterAdapter, so it must be
     * built before that call.
     */
    private var listTaskFilterEntity: ArrayList<ListTaskFilterEntity> = ArrayList()

    private val filterAdapter = MultiTypeAdapter()

    private val adapter = MultiTypeAdapter()

    /**
     * Set only from the size of the last successful page, so a failed request leaves the previous
     * value in place.
     */
    private var canLoadMore = false

    /**
     * True while a load-more request is in flight; it blocks a second request and makes the next
     * success append instead of replace.
     */
    private var isProcessingLoadMore = false

    private var currentPage = 1

    private lateinit var layoutManager: LinearLayoutManager

    private val userLogin: User = GovCommon.getCacheUser()

    override fun getPresenter(): DetailReportPresenter {
        return DetailReportPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail_report
    }

    /**
     * Fires on every scroll, so the isProcessingLoadMore guard keeps one load-more request in
     * flight at a time.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // With no network it returns before paging, and the helper's name indicates it also
            // shows a toast.
            if (!GovCommon.checkNetworkWithToast(mActivity)) return
            val totalItemCount = layoutManager.itemCount
            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            // Prefetches when 15 or fewer rows remain below the last visible one; with 30 rows
            // loaded and row 15 the last visible, 30 <= 30 triggers a load.
            if (!isProcessingLoadMore && totalItemCount <= lastVisibleItem + 15) {
                if (canLoadMore) {
                    // Set before the call so callServiceGetData asks for the next page instead of
                    // page 1.
                    isProcessingLoadMore = true
                    callServiceGetData(false)
                }
            }
        }
    }

    private val itemFilterListener: ListTaskFilterViewHolder.ItemListener = NoOpFilterItemListener()

    /**
     * All three callbacks open the same TaskDetailFragment for the tapped task's taskID.
     */
    private val itemListener = object : ListTaskViewHolder.ItemListener {
        override fun onClick(item: TaskDetailEntity) {
            context?.let {
                AloneFragmentActivity.with(it)
                    .parameters(TaskDetailFragment.newBundle(item.taskID))
                    .start(TaskDetailFragment::class.java)
            }
        }

        // Looks the row up by adapter position and casts it; a bad position or a non-task row
        // lands in the catch and opens nothing.
        override fun onClickDate(position: Int) {
            try {
                val item = adapter.items[position] as TaskDetailEntity
                context?.let {
                    AloneFragmentActivity.with(it)
                        .parameters(TaskDetailFragment.newBundle(item.taskID))
                        .start(TaskDetailFragment::class.java)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClickEmployee(position: Int) {
            try {
                val item = adapter.items[position] as TaskDetailEntity
                context?.let {
                    AloneFragmentActivity.with(it)
                        .parameters(TaskDetailFragment.newBundle(item.taskID))
                        .start(TaskDetailFragment::class.java)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

    }

    /**
     * Builds one page request from the decoded bundle values and the current paging state.
     * isShowLoading is true only for the first load from initView, while refresh and load-more
     * pass false.
     */
    private fun callServiceGetData(isShowLoading: Boolean) {
        try {
            val param = DetailReportParam().apply {
                // Must equal the 30 in onSuccessDetailReport, which reads a full page as a sign
                // that more rows exist.
                pageSize = 30
                // A load-more request asks for the page after currentPage, while the first load or
                // a refresh goes back to page 1.
                currentPage = if (isProcessingLoadMore) currentPage + 1 else 1
                pageIndex = currentPage
                UseSp = true
                Sort = "W3sic2VsZWN0b3IiOiJFbmREYXRlIiwiZGVzYyI6ImZhbHNlIn1d"
                customParam = CustomParam().apply {
                    fromDate = entity?.fromStartDate
                    toDate = entity?.fromEndDate
                    Role = entity?.roleType
                    taskFromType = entity?.taskFromType
                    taskType = entity?.taskType
                    status = eStatusTaskReport?.code
                    searchValue = ""
                    organizationUnitID = reportEntity?.organizationUnitID
                    // In user mode the request searches by the report's userID with unit 0, and
                    // otherwise by its organizationUnitID with an empty user id.
                    val isOrderByUser = reportEntity != null && reportEntity?.orderBy == EOrderBy.USER.value
                    SearchOrganizationUnitID = if (isOrderByUser) {
                        0
                    } else {
                        reportEntity?.organizationUnitID
                    }
                    SearchUserID = if (isOrderByUser) {
                        reportEntity?.userID
                    } else {
                        ""
                    }
                }
            }
            mPresenter.getDetailReport(param, isShowLoading)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds the four chips (status, type, deadline, role) with default values, then overwrites
     * each one from the decoded bundle values. A value missing from the bundle keeps the chip's
     * default.
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity = ArrayList<ListTaskFilterEntity>().apply {
                add(
                    ListTaskFilterEntity(
                        TaskFilterEnum.STATUS,
                        TaskStatusEnum.ALL.code,
                        getString(TaskStatusEnum.ALL.text)
                    )
                )
                add(
                    ListTaskFilterEntity(
                        TaskFilterEnum.TYPE,
                        TaskTypeEnum.ALL.code,
                        getString(TaskTypeEnum.ALL.text)
                    )
                )
                add(
                    ListTaskFilterEntity(
                        TaskFilterEnum.DEADLINE,
                        TaskDateEnum.EMPTY.code,
                        getString(TaskDateEnum.EMPTY.text)
                    )
                )
                add(
                    ListTaskFilterEntity(
                        TaskFilterEnum.ROLE,
                        TaskRoleEnum.OWNER.code,
                        getString(TaskRoleEnum.OWNER.text)
                    )
                )
            }
            listTaskFilterEntity.forEach {
                if (it.type == TaskFilterEnum.STATUS) {
                    // A null status falls back to ALL, and enumOf maps the code back to its label
                    // resource.
                    it.id = eStatusTaskReport?.code ?: TaskStatusEnum.ALL.code
                    it.text = getString(TaskStatusEnum.enumOf(it.id).text)
                }
                if (it.type == TaskFilterEnum.TYPE) {
                    it.id = entity?.taskType ?: TaskTypeEnum.ALL.code
                    it.text = getString(TaskTypeEnum.enumOf(it.id).text)
                }
                if (it.type == TaskFilterEnum.DEADLINE) {
                    it.fromDate = entity?.fromStartDate
                    it.toDate = entity?.fromEndDate
                    // The deadline chip shows the caller's date label as it is, while its from and
                    // to dates come from the list parameters.
                    it.text = date ?: ""
                }
                if (it.type == TaskFilterEnum.ROLE) {
                    it.id = entity?.roleType ?: TaskRoleEnum.OWNER.code
                    it.text = getString(TaskRoleEnum.enumOf(it.id).text)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Each argument is a JSON string written by newBundle. A parse failure leaves the field null,
     * and Gson reads the JSON literal null back as null.
     */
    private fun getDataBundle() {
        val paramReport: String = arguments?.getString(KEY_REPORT) ?: ""
        val paramStatus: String = arguments?.getString(KEY_STATUS) ?: ""
        val paramParam: String = arguments?.getString(KEY_PARAM) ?: ""
        val paramDate: String = arguments?.getString(KEY_DATE) ?: ""
        if (paramReport.isNotEmpty()) {
            reportEntity = try {
                Gson().fromJson(paramReport, ReportEntity::class.java)
            } catch (e: Exception) {
                null
            }
        }
        if (paramStatus.isNotEmpty()) {
            eStatusTaskReport = try {
                Gson().fromJson(paramStatus, TaskStatusEnum::class.java)
            } catch (e: Exception) {
                null
            }
        }
        if (paramParam.isNotEmpty()) {
            entity = try {
                Gson().fromJson(paramParam, ListTaskParamEntity::class.java)
            } catch (e: Exception) {
                null
            }
        }
        if (paramDate.isNotEmpty()) {
            date = try {
                Gson().fromJson(paramDate, String::class.java)
            } catch (e: Exception) {
                null
            }
        }

        // The host activity closes if any of the four values is missing, for example when
        // newBundle got a null argument.
        if (reportEntity == null || eStatusTaskReport == null || entity == null || date == null) {
            mActivity.finish()
        }
    }

    private fun getFilterCache() {
        try {
            createCacheDefault()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Sets the back, pull-to-refresh and app-bar title handlers, and runs after the first request
     * has been sent.
     */
    private fun initListener() {
        try {
            rlBack.setOnClickListener {
                mActivity.onBackPressed()
            }

            swMain.setOnRefreshListener {
                // làm mới luôn tải lại trang đầu, kể cả khi đang tải thêm
                isProcessingLoadMore = false
                // Because isProcessingLoadMore is now false, a successful reply replaces the list
                // instead of appending to it.
                callServiceGetData(false)
            }

            appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                // Expanded shows the generic list title and collapsed shows the report name, so
                // the toolbar never repeats the header text.
                override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                    if (state == State.EXPANDED) {
                        //Expanded
                        tvToolbar.text = getString(R.string.list_task)
                    } else if (state == State.COLLAPSED) {
                        //Collapsed
                        tvToolbar.text = reportEntity?.name
                    }
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Registers the task row binder before the adapter is attached, so the first response can
     * bind, and assigns the lateinit layoutManager that the scroll listener reads.
     */
    private fun initRcvData() {
        try {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rcvData.layoutManager = layoutManager

            adapter.register(TaskDetailEntity::class.java, ListTaskViewHolder(mActivity, itemListener))

            rcvData.adapter = adapter
            // Starts with a mutable ArrayList because load-more later casts items to ArrayList and
            // appends to it.
            adapter.items = ArrayList()
            adapter.notifyDataSetChanged()

            rcvData.addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initRcvFilter() {
        try {
            rcvFilter.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            filterAdapter.register(ListTaskFilterEntity::class.java, ListTaskFilterViewHolder(mActivity, itemFilterListener))

            rcvFilter.adapter = filterAdapter
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The order matters: the bundle is read first, then the chip list is built before its adapter
     * uses it, and the data list is ready before the first request.
     */
    override fun initView(view: View) {
        try {
            getDataBundle()
            // User mode shows the avatar and name block, and unit mode shows only the report name
            // as the title.
            val isOrderByUser = reportEntity != null && reportEntity?.orderBy == EOrderBy.USER.value
            if (isOrderByUser) {
                rlUser.visibility = View.VISIBLE
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                rlUser.visibility = View.GONE
                tvTitle.text = reportEntity?.name
            }

            getFilterCache()
            initRcvFilter()
            initRcvData()
            callServiceGetData(true)
            initListener()

            // Sent even in unit mode, and onSuccessUser fills the user block either way.
            mPresenter.getUserById(reportEntity?.userID)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Ends the refresh spinner and resets the paging flag so the next scroll or refresh can send a
     * new request.
     */
    override fun onFail(error: String?) {
        showToastError(error)
        swMain.isRefreshing = false
        // tải thêm lỗi: lần cuộn sau tải lại trang đó
        if (isProcessingLoadMore) currentPage--
        isProcessingLoadMore = false
    }

    /**
     * Handles first load, refresh and load-more. An empty page keeps the rows on load-more but
     * clears the list and shows the empty view otherwise.
     */
    override fun onSuccessDetailReport(response: ArrayList<TaskDetailEntity>?) {
        try {
            frmShimmer.visibility = View.GONE
            rcvData.visibility = View.VISIBLE
            lnNoData.visibility = View.GONE
            swMain.isRefreshing = false

            if (response.isNullOrEmpty()) {
                if (!isProcessingLoadMore) {
                    adapter.items = ArrayList()
                    adapter.notifyDataSetChanged()
                    lnNoData.visibility = View.VISIBLE
                }
            } else {
                if (isProcessingLoadMore) {
                    // New rows are inserted at the old end, so a list of 30 plus 30 more gives
                    // notifyItemRangeInserted(30, 30).
                    val positionStart = adapter.items.size
                    (adapter.items as ArrayList<Any>).addAll(response)
                    adapter.notifyItemRangeInserted(positionStart, response.size)
                } else {
                    adapter.items = response
                    adapter.notifyDataSetChanged()
                }
            }

            // A full page of 30 allows another load and a short or null page stops paging, so 12
            // rows, or none at all, sets it to false.
            canLoadMore = (response?.size ?: 0) >= 30
            isProcessingLoadMore = false


        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The avatar and name come from the report row, and the fetched user supplies only the
     * position line.
     */
    override fun onSuccessUser(user: User?) {
        try {
            ivAvatar.setAvatarFromId(reportEntity?.userID).setTextAvatar(reportEntity?.name, null)
            tvNameUser.text = reportEntity?.name
            // Joins job title and unit name with " - " only when both are present, and otherwise
            // shows whichever one exists.
            if (user?.jobTitleName.isNullOrEmpty()) {
                tvPositionUser.text = user?.organizationUnitName
            } else if (user?.organizationUnitName.isNullOrEmpty()) {
                tvPositionUser.text = user?.jobTitleName
            } else {
                tvPositionUser.text = "${user?.jobTitleName} - ${user?.organizationUnitName}"
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    companion object {
        private const val KEY_REPORT = "KEY_REPORT"

        private const val KEY_STATUS = "KEY_STATUS"

        private const val KEY_PARAM = "KEY_PARAM"

        private const val KEY_DATE = "KEY_DATE"

        /**
         * Serializes each value to JSON under its key, and getDataBundle decodes them with the
         * same types, so they must be changed together.
         */
        fun newBundle(
            reportEntity: ReportEntity?,
            eStatusTaskReport: TaskStatusEnum?,
            paramEntity: ListTaskParamEntity?,
            date: String?
        ): Bundle =
            bundleOf(
                KEY_REPORT to Gson().toJson(reportEntity),
                KEY_STATUS to Gson().toJson(eStatusTaskReport),
                KEY_PARAM to Gson().toJson(paramEntity),
                KEY_DATE to Gson().toJson(date)
            )
    }

}
