/*
 * Shows a task report screen: cached filter chips become query parameters, an organization is
 * taken from preferences or from the first one fetched, and ReportPresenter is asked for report
 * rows that fill a list. The chips live in listTaskFilterEntity and are saved as JSON under
 * LIST_REPORT_FILTER. paramEntity is built from them once in initView, and getData turns
 * paramEntity plus the current organization into a ReportParam. Results come back through
 * onSuccessReport or onError, and a swipe refresh keeps each row's chart toggle. EventBus events
 * keep an unread-notification badge up to date.
 */
package vn.cyretro.task.gso.ui.main.report

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_report.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.joda.time.DateTime

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.dialog.ListTaskFilterDialog
import vn.cyretro.task.gso.customview.dialog.OrganizationDialog
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.report.ReportEntity
import vn.cyretro.task.gso.entity.report.ReportParam
import vn.cyretro.task.gso.enums.TaskDateEnum
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.enums.TaskResourceEnum
import vn.cyretro.task.gso.enums.TaskRoleEnum
import vn.cyretro.task.gso.enums.TaskTypeEnum
import vn.cyretro.task.gso.events.EventDecreaseNotificationCount
import vn.cyretro.task.gso.events.EventInCreateNotificationCount
import vn.cyretro.task.gso.events.NotificationNumberDisplayForFirstTime
import vn.cyretro.task.gso.ui.main.add.organization.IOrganizationContract
import vn.cyretro.task.gso.ui.main.add.organization.OrganizationPresenter
import vn.cyretro.task.gso.ui.main.notification.NotificationFragment
import vn.cyretro.task.gso.ui.main.report.detailreport.DetailReportFragment
import vn.cyretro.task.gso.utils.DateTimeHelper
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.viewholder.list.ListTaskFilterViewHolder
import vn.cyretro.task.gso.viewholder.report.ReportRowViewHolder

/**
 * Acts as the view for both ReportPresenter and OrganizationPresenter, so organization results
 * arrive in successGetListOrganization on this same fragment.
 */
class ReportFragment : BaseFragment<ReportPresenter>(), IReportContact.IReportView,
    IOrganizationContract.IOrganizationView {
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Rows currently bound to adapter; onSuccessReport replaces the whole list rather than
     * appending to it.
     */
    private var items: ArrayList<ReportEntity> = ArrayList()
    /**
     * Built when the fields are initialized and given the same compositeDisposable that
     * getPresenter hands to ReportPresenter.
     */
    private val organizationPresenter: OrganizationPresenter = OrganizationPresenter(this, compositeDisposable)
    var listTaskFilterEntity = ArrayList<ListTaskFilterEntity>()
    val filterAdapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Assigned only on non-refresh loads, so it holds the rows of the last full load.
     */
    private var itemsRoot: ArrayList<ReportEntity> = ArrayList()
    /**
     * Public and nullable: if it is already set before initView runs, it is kept as is and is not
     * rebuilt from the filter chips.
     */
    var paramEntity: ListTaskParamEntity? = null
    private var currentOrganizationEntity: OrganizationEntity? = null
    /**
     * Set by the swipe-refresh listener, then read and cleared in onSuccessReport to decide
     * whether chart toggles are carried over.
     */
    private var isRefresh: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_report
    }

    override fun getPresenter(): ReportPresenter {
        return ReportPresenter(this, compositeDisposable)
    }

    /**
     * Seeded by the sticky first-time event, then moved by one for each increase or decrease
     * event.
     */
    var notificationCount = 0

    /**
     * The order matters: getFilterCache replaces listTaskFilterEntity with a new list, so
     * initRcvFilter must run after it to bind that list. paramEntity must exist before getData
     * reads it, and getData runs either here or later from successGetListOrganization.
     */
    override fun initView(view: View) {
        try {
            // Registering also delivers any sticky NotificationNumberDisplayForFirstTime that was
            // already posted, so the badge can fill in right away.
            EventBus.getDefault().register(this)
            initRecyclerview()
            getFilterCache()
            initRcvFilter()
            initListener()
            if (paramEntity == null) {
                paramEntity = ListTaskParamEntity()
                listTaskFilterEntity.forEach {
                    when (it.type) {
                        TaskFilterEnum.TYPE -> {
                            paramEntity?.taskType = it.id
                        }
                        // The TIME chip's id picks a date range, and both ends are formatted as
                        // fromStartDate and fromEndDate, the same fields getData later parses
                        // back.
                        TaskFilterEnum.TIME -> {
                            val dateTime = getDateRange(it.id)
                            val fromDate = DateTime(dateTime[0])

                            val toDate = DateTime(dateTime[1])
                            paramEntity?.apply {
                                // The "+07:00" to "Z" replacement only acts when the formatted
                                // offset is exactly +07:00; any other offset stays in the string.
                                fromStartDate =
                                    DateTimeUtil.convertDateToString(fromDate.toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                                        ?.replace("+07:00", "Z")
                            }
                            paramEntity?.apply {
                                fromEndDate =
                                    DateTimeUtil.convertDateToString(toDate.toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                                        ?.replace("+07:00", "Z")
                            }
                        }
                        TaskFilterEnum.RESOURCE -> {
                            paramEntity?.taskFromType = it.id
                        }
                        else -> {
                            // ROLE and any other filter type end up here as roleType.
                            paramEntity?.roleType = it.id
                        }
                    }
                }
            }
            // A saved organization skips the network call and loads the report at once; with none
            // saved, the report load waits for successGetListOrganization.
            val organizationJson = PreferenceHelper.getInstance().get("ORGANIZATION_REPORT", String::class.java)
            if (StringUtility.isNullOrEmpty(organizationJson)) {
                organizationPresenter.getAllOrganization()
            } else {
                    currentOrganizationEntity = GovCommon.convertJsonToObject(
                        organizationJson!!,
                        OrganizationEntity::class.java
                    )
                tvOrganization.setText(currentOrganizationEntity?.organizationUnitName)
                getData()
            }
            // A swipe marks the next result as a refresh so onSuccessReport keeps each row's
            // isShowChart value.
            swMain.setOnRefreshListener {
                isRefresh = true
                getData()
            }
        }
        catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The dialog callback saves the chosen organization to ORGANIZATION_REPORT, so initView
     * restores it next time, and reloads with the loading indicator shown.
     */
    private val organizationListener: View.OnClickListener = View.OnClickListener { v ->
        try {
            GovCommon.disableView(v)
            val organizationDialog = OrganizationDialog(false, currentOrganizationEntity) {
                currentOrganizationEntity = it
                tvOrganization.setText(currentOrganizationEntity!!.organizationUnitName)
                PreferenceHelper.getInstance().put("ORGANIZATION_REPORT", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                getData(true)
            }
            organizationDialog.show(mActivity.supportFragmentManager)
        }
        catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * Each value falls back to an enum code when paramEntity or its field is null: role to OWNER,
     * type to TaskFilterEnum.TYPE, resource to ALL. The organization id stays null if no
     * organization is set yet. Both dates go through a parse, shift and reformat cycle with the
     * same "+07:00" handling as initView.
     */
    internal fun getData(isShowLoading: Boolean = false) {
        try {
            // mở rộng khoảng thời gian thêm 1 ngày ở mỗi phía
            val reportParam = ReportParam(
                DateTimeUtil.convertDateToString(
                    DateTimeUtil.getDateFromString(paramEntity?.fromStartDate).minusDays(1).toDate(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )?.replace("+07:00", "Z"),
                currentOrganizationEntity?.organizationUnitID,
                paramEntity?.roleType ?: TaskRoleEnum.OWNER.code,
                "",
                paramEntity?.taskType ?: TaskFilterEnum.TYPE.code,
                paramEntity?.taskFromType ?: TaskResourceEnum.ALL.code,
                DateTimeUtil.convertDateToString(
                    DateTimeUtil.getDateFromString(paramEntity?.fromEndDate).plusDays(1).toDate(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )?.replace("+07:00", "Z")
            )
            // isShowLoading is true only when the organization is changed from the dialog; initial
            // loads, swipe refreshes and the organization callback use the default false.
            mPresenter.reportTask(reportParam, isShowLoading)
        }
        catch (e: Exception){
            GovCommon.handleException(e)
        }
    }

    /**
     * Only the week ranges ignore the current time argument; every other range is computed from
     * Calendar.getInstance(). Any code that matches none of the listed ones, including LAST_YEAR,
     * falls through to the last-year range.
     */
    private fun getDateRange(it: Int): Array<Date> {
        return if (it == TaskDateEnum.THIS_WEEK.code) {
            DateTimeHelper.getThisWeek()
        } else if (it == TaskDateEnum.LAST_WEEK.code) {
            DateTimeHelper.getLastWeek()
        } else if (it == TaskDateEnum.THIS_MONTH.code) {
            val calendar = Calendar.getInstance()
            DateTimeHelper.getThisMonth(calendar.time)
        } else if (it == TaskDateEnum.LAST_MONTH.code) {
            val calendar = Calendar.getInstance()
            DateTimeHelper.getLastMonth(calendar.time)
        } else if (it == TaskDateEnum.THIS_QUARTER.code) {
            val calendar = Calendar.getInstance()
            DateTimeHelper.getThisQuarter(calendar.time)
        } else if (it == TaskDateEnum.LAST_QUARTER.code) {
            val calendar = Calendar.getInstance()
            DateTimeHelper.getLastQuarter(calendar.time)
        } else if (it == TaskDateEnum.THIS_YEAR.code) {
            val calendar = Calendar.getInstance()
            DateTimeHelper.getThisYear(calendar.time)
        } else {
            val calendar = Calendar.getInstance()
            DateTimeHelper.getLastYear(calendar.time)
        }
    }

    /**
     * An empty or missing cache, or any exception while parsing it, leads to the four default
     * chips.
     */
    private fun getFilterCache() {
        try {
            var filterJson = PreferenceHelper.getInstance().get("LIST_REPORT_FILTER", String::class.java)
            if (StringUtility.isNullOrEmpty(filterJson)) {
                createCacheDefault()
            } else {
                val gson = Gson()
                // ReportFilterListType supplies the generic list type Gson needs to rebuild
                // ListTaskFilterEntity items from the JSON array.
                val collectionType = ReportFilterListType().type
                listTaskFilterEntity = gson.fromJson(filterJson, collectionType)
                // A cached list without a RESOURCE chip gets an ALL resource chip appended at the
                // end. That addition is kept only in memory and is not written back to
                // preferences.
                val haveResource = listTaskFilterEntity.any { it.type == TaskFilterEnum.RESOURCE }
                if (!haveResource) {
                    listTaskFilterEntity.add(
                        ListTaskFilterEntity(
                            TaskFilterEnum.RESOURCE,
                            TaskResourceEnum.ALL.code,
                            getString(TaskResourceEnum.ALL.text)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // The defaults are rebuilt here too, so a bad cache never leaves the filter list
            // half-filled.
            GovCommon.handleException(e)
            createCacheDefault()
        }
    }

    /**
     * The default order is TYPE, ROLE, TIME, RESOURCE, so in this list index 2 is the TIME chip
     * that initRecyclerview passes to the detail screen.
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity = ArrayList()
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.TYPE, TaskTypeEnum.ALL.code,
                    getString(TaskTypeEnum.ALL.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.ROLE,
                    TaskRoleEnum.OWNER.code,
                    getString(TaskRoleEnum.OWNER.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.TIME, TaskDateEnum.THIS_MONTH.code,
                    getString(TaskDateEnum.THIS_MONTH.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.RESOURCE,
                    TaskResourceEnum.ALL.code,
                    getString(TaskResourceEnum.ALL.text)
                )
            )
            // The defaults are saved right away, so the next getFilterCache reads them back
            // instead of rebuilding them.
            PreferenceHelper.getInstance().put("LIST_REPORT_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
        } catch (e: Exception){
            GovCommon.handleException(e)
        }
    }

    private fun initRcvFilter() {
        try{
            rcvFilter.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            filterAdapter.register(
                ListTaskFilterEntity::class.java,
                ListTaskFilterViewHolder(mActivity, itemFilterListener)
            )
            rcvFilter.adapter = filterAdapter
            // The adapter holds this list instance, so later edits to it appear after a notify,
            // but a reassignment of listTaskFilterEntity would not.
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        }
        catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private val itemFilterListener: ListTaskFilterViewHolder.ItemListener =
        object : ListTaskFilterViewHolder.ItemListener {
            override fun onClick(item: ListTaskFilterEntity) {
                try{
                    val listTaskFilterDialog = ListTaskFilterDialog(
                        item,
                        ReportFilterSelectedListener(this@ReportFragment, item)
                    )
                    // isReport is set before show, so the dialog is already in report mode when it
                    // is displayed. The selection goes to ReportFilterSelectedListener, which is
                    // built with this fragment and the tapped chip.
                    listTaskFilterDialog.isReport = true
                    listTaskFilterDialog.show(mActivity.supportFragmentManager)
                }
                catch (e: Exception) {
                    GovCommon.handleException(e)
                }
            }
        }

    private fun initRecyclerview() {
        try{
            rcvData.layoutManager = LinearLayoutManager(context)
            // setHasFixedSize is valid here because only the items change, not the RecyclerView's
            // own size.
            rcvData.setHasFixedSize(true)
            // A row tap opens DetailReportFragment with the row, its status, the current
            // paramEntity and the text of the chip at index 2. With the default order, that chip
            // is the time range label.
            adapter.register(
                ReportEntity::class.java,
                ReportRowViewHolder { item, status ->
                    AloneFragmentActivity.with(this)
                        .parameters(DetailReportFragment.newBundle(item, status, paramEntity, listTaskFilterEntity[2].text))
                        .start(DetailReportFragment::class.java)
                }
            )
            adapter.items = items
            rcvData.adapter = adapter
        }
        catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Stops the refresh spinner so a failed swipe does not leave it spinning, then shows the error
     * text as a toast.
     */
    override fun onError(error: String?) {
        try {
            swMain.isRefreshing = false
            showToastError(error)
        }
        catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * A null response clears the list. The shimmer placeholder is hidden after the first result
     * and is not shown again by this fragment.
     */
    override fun onSuccessReport(response: ArrayList<ReportEntity>?) {
        try{
            frmShimmer.visibility = View.GONE
            swMain.isRefreshing = false
            items = response ?: ArrayList()
            if(isRefresh) {
                items.forEach {
                    // adapter.items still holds the previous rows here, so each new row copies
                    // isShowChart from the old row with the same STT. For example, if the old row
                    // with STT 3 had its chart open, the new STT 3 row keeps it open; rows with no
                    // match get null.
                    val charData = adapter.items.find { entity ->
                        (entity as ReportEntity).STT == it.STT
                    } as? ReportEntity
                    it.isShowChart = charData?.isShowChart
                }
            } else {
                itemsRoot = items
            }
            // The adapter gets the new list and a full notify, since row count and contents may
            // both change.
            adapter.items = items
            adapter.notifyDataSetChanged()
            isRefresh = false
        }
        catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * An empty or null result sets OrganizationEntity(1) without saving it or changing the label,
     * so the next initView fetches organizations again. A non-empty result takes the first
     * organization and persists it.
     */
    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try{
            if(data == null || data.isEmpty()) {
                currentOrganizationEntity = OrganizationEntity(1)
            } else {
                currentOrganizationEntity = data[0]
                PreferenceHelper.getInstance().put("ORGANIZATION_REPORT", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                tvOrganization.setText(currentOrganizationEntity?.organizationUnitName)
            }
            getData()
        } catch (e: Exception){
            GovCommon.handleException(e)
        }
    }

    /**
     * The notification button opens NotificationFragment in its own activity and calls disableView
     * on the button first.
     */
    private fun initListener() {
        try{
            lnOrganization.setOnClickListener(organizationListener)
            frNotify.setOnClickListener {
                GovCommon.disableView(it)
                AloneFragmentActivity.with(this)
                    .start(NotificationFragment::class.java)
            }
        }
        catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * hiển thị số lượng thông báo chưa đọc
     */
    fun displayNotificationCount(count: Int) {
        try{
            // Counts of zero or below hide the badge, and counts above 99 show "99+". For example,
            // 150 shows "99+", while 0 or -1 hides the badge.
            tvCount.visibility = if (count > 0) View.VISIBLE else View.GONE
            tvCount.text = if (count > 99) "99+" else count.toString()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * được gọi khi tạo mới notification
     */
    @Subscribe
    fun onInCreateNotificationCount(event: EventInCreateNotificationCount) {
        try{
            increaseNotificationCount()
        }
        catch (e: Exception){
            GovCommon.handleException(e)
        }

    }

    /**
     * được gọi khi giảm số lượng thông báo
     */
    @Subscribe
    fun decreaseNotification(event: EventDecreaseNotificationCount) {
        try{
            decreaseNotificationCount()
        }
        catch (e: Exception){
            GovCommon.handleException(e)
        }
    }

    /**
     * được gọi khi nhận số lượng thông báo lần đầu tiên
     */
    @Subscribe(sticky = true)
    fun onGetNotificationCountFirstTime(event: NotificationNumberDisplayForFirstTime) {
        // This handler is not wrapped in try/catch, unlike the other subscribers; it replaces the
        // local count with the event's value.
        notificationCount = event.notifyCount
        displayNotificationCount(notificationCount)
    }

    private fun increaseNotificationCount() {
        try {
            // Pre-increment, so the badge shows the new value; for example, 5 becomes 6 and 6 is
            // displayed.
            displayNotificationCount(++notificationCount)
        } catch (e: Exception){
            GovCommon.handleException(e)
        }

    }

    fun decreaseNotificationCount() {
        try {
            // There is no lower bound, so the count can go below zero, and
            // displayNotificationCount then hides the badge.
            displayNotificationCount(--notificationCount)
        }catch (e: Exception){
            GovCommon.handleException(e)
        }
    }
}
