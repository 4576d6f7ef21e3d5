/*
 * Shows one person's calendar as a scrolling list of day headers, each followed by its schedule
 * items, for a date range. initView registers with EventBus, reads the cached filter to get the
 * first date range, asks the presenter for data, and only then builds the RecyclerView. The
 * presenter answers through getListCalendarSuccess, deleteCalendarSuccess or onFailed. The adapter
 * and every callback share the single list mListData. Three EventBus events (a new date range, a
 * successful add or edit, and a refresh) all reload from page one using the stored dates.
 */
package vn.cyretro.task.gso.ui.main.calendar.pager

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.dialog.DialogMessage
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.calendar.CalendarByUserIDEntity
import vn.cyretro.task.gso.entity.calendar.CustomParam
import vn.cyretro.task.gso.entity.calendar.ListCalendarParam
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.events.EventAddEditSuccess
import vn.cyretro.task.gso.events.EventCalendarRefreshLayout
import vn.cyretro.task.gso.events.EventFromDateAndToDate
import vn.cyretro.task.gso.ui.main.calendar.addcalendar.AddNewCalendarFragment
import vn.cyretro.task.gso.ui.main.calendar.binder.child.ContentCalendarObject
import vn.cyretro.task.gso.ui.main.calendar.binder.child.ListCalendarContentViewBinder
import vn.cyretro.task.gso.ui.main.calendar.binder.header.HeaderObject
import vn.cyretro.task.gso.ui.main.calendar.binder.header.ListCalendarHeaderViewBinder
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper
import vn.cyretro.task.gso.utils.StringUtility

class CalendarDetailPagerFragment : BaseFragment<ICalendarDetailPager.ICalendarDetailPagerPresenter>(),
    ICalendarDetailPager.ICalendarDetailPagerView {

    /**
     * Person whose calendar is shown; its userID goes into every request and its jobTitleName goes
     * into each row and into the delete message.
     */
    private var mEntity: BossEntity? = null
    private var mIsHashAdminPermission = false
    private var mAdapter: MultiTypeAdapter? = null
    /**
     * Flat list backing the adapter: a HeaderObject for each day, followed by that day's
     * ContentCalendarObject rows. Delete handling relies on this order.
     */
    private var mListData = ArrayList<Any>()
    private var canLoadMore: Boolean = false
    private var isProcessingLoadMore: Boolean = false
    private val mStartIndex = 1
    /**
     * Page number sent with each request; getData resets it to mStartIndex or advances it by one.
     */
    private var mPageIndex = 1
    /**
     * Assigned only when the cached filter string is non-empty; initView reads it right after
     * getFilterCache.
     */
    private lateinit var filterEntity: ListTaskFilterEntity
    /**
     * Current range, reused by the event handlers. It starts from the cached filter and is
     * replaced by EventFromDateAndToDate.
     */
    private var mFromDate: String? = null
    private var mToDate: String? = null
    private lateinit var mListCalendarContentViewBinder: ListCalendarContentViewBinder

    companion object {
        /**
         * The person and the admin flag are stored directly in the new instance's fields, not in a
         * Bundle.
         */
        fun newInstance(boss: BossEntity, isHashAdmin: Boolean = false): CalendarDetailPagerFragment {
            val calendarDetail = CalendarDetailPagerFragment()
            calendarDetail.mEntity = boss
            calendarDetail.mIsHashAdminPermission = isHashAdmin
            return calendarDetail
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_detail_pager
    }

    override fun getPresenter(): ICalendarDetailPager.ICalendarDetailPagerPresenter {
        // Each presenter gets its own CompositeDisposable.
        return CalendarDetailPagerPresenter(this, CompositeDisposable())
    }

    override fun initView(view: View) {
        try {
            // Registered here and unregistered in onDestroyView, so the @Subscribe handlers only
            // run while the view exists.
            EventBus.getDefault().register(this)
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmerCalendar).visibility = View.VISIBLE
            getFilterCache()
            mFromDate = filterEntity.fromDate
            mToDate = filterEntity.toDate
            // This request is sent before initRcvData creates mAdapter, so the notify inside
            // getData is skipped by the null-safe call. The rows arrive later through
            // getListCalendarSuccess, once the adapter is attached.
            getData(false, mEntity?.userID, filterEntity.fromDate, filterEntity.toDate)
            initRcvData()
            initEvents()
            checkAdminPermission()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Shows the add button only for users with admin permission
     */
    private fun checkAdminPermission() {
        try {
            // The same flag is also handed to the content binder and to AddNewCalendarFragment.
            if (mIsHashAdminPermission) {
                requireView().findViewById<TextView>(R.id.tvAddCalendar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvAddCalendar).visibility = View.GONE

            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * get data
     */
    private fun getData(isLoadMore: Boolean, userID: String?, fromDate: String?, toDate: String?) {
        try {
            // Shows the shimmer placeholder and hides the empty view; getListCalendarSuccess later
            // reverses this.
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmerCalendar).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility = View.GONE
            // Every call starts from an empty list, including when isLoadMore is true, because the
            // success callback only appends.
            mListData.clear()
            mAdapter?.notifyDataSetChanged()
            if (!isLoadMore) {
                mPageIndex = mStartIndex

            } else {
                mPageIndex += 1

            }
            // Each bound is parsed and reformatted as yyyy-MM-dd, then given a time of day. The
            // start of the range gets "T00:00:00.000" and the end gets "T23:59:59.000", so both
            // end days are covered in full.
            val customizeParam =
                CustomParam(
                    "${
                        DateTimeUtil.convertDateToString(
                            DateTimeUtil.getDateFromString(fromDate, "yyyy-MM-dd"),
                            "yyyy-MM-dd"
                        )
                    }T00:00:00.000",
                    "${
                        DateTimeUtil.convertDateToString(
                            DateTimeUtil.getDateFromString(toDate, "yyyy-MM-dd"),
                            "yyyy-MM-dd"
                        )
                    }T23:59:59.000"
                )
            val param = ListCalendarParam(
                customParam = customizeParam,
                pageIndex = mPageIndex
            )
            // The request uses mEntity?.userID, not the userID parameter.
            mPresenter.getListCalendar(param, mEntity?.userID)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private fun getFilterCache() {
        try {
            // Reads the filter saved under "CALENDAR_FILTER" as a JSON string and deserializes it
            // with Gson into ListTaskFilterEntity.
            val result = PreferenceHelper.getInstance().get(
                "CALENDAR_FILTER",
                String::class.java
            )
            if (!StringUtility.isNullOrEmpty(result)) {
                filterEntity =
                    Gson().fromJson(result, ListTaskFilterEntity::class.java)
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private fun initEvents() {
        try {
            // Opens AddNewCalendarFragment in its own activity. Nothing happens when mEntity is
            // null or newBundle returns null.
            requireView().findViewById<TextView>(R.id.tvAddCalendar).setOnClickListener {
                GovCommon.disableView(it)
                mEntity?.let { boss ->
                    val bundle =
                        AddNewCalendarFragment.newBundle(boss, true, mIsHashAdminPermission)
                    bundle?.let {
                        AloneFragmentActivity.with(this@CalendarDetailPagerFragment)
                            .parameters(bundle)
                            .start(AddNewCalendarFragment::class.java)
                    }
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private fun initRcvData() {
        try {
            // The adapter holds mListData itself, so later changes to that list appear after a
            // notify call.
            mAdapter = MultiTypeAdapter().apply {
                items = mListData
            }
            requireView().findViewById<RecyclerView>(R.id.rcvListCalendar).layoutManager =
                LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvListCalendar).adapter = mAdapter
            // One binder per row type: HeaderObject for day titles, ContentCalendarObject for
            // schedule items.
            mAdapter?.register(
                HeaderObject::class.java,
                ListCalendarHeaderViewBinder()
            )
            mListCalendarContentViewBinder = ListCalendarContentViewBinder()

            // Set before the binder is registered so that every bound row sees the admin flag.
            mListCalendarContentViewBinder.mIsHasAdminPermission = mIsHashAdminPermission
            mListCalendarContentViewBinder.mListener = object :
                ListCalendarContentViewBinder.IItemOnClickListener {
                // pos is the adapter position of the tapped item. The dialog passes it to the
                // presenter, which returns it in deleteCalendarSuccess.
                override fun onDeleteCalendar(entity: ContentCalendarObject, pos: Int) {
                    try {
                        // The delete message is filled with the shown person's job title and the
                        // item's fullName.
                        val content = String.format(
                            this@CalendarDetailPagerFragment.getString(R.string.delete_calendar_content),
                            mEntity?.jobTitleName,
                            entity.fullName
                        )
                        DialogMessage.newInstance(
                            title = this@CalendarDetailPagerFragment.getString(R.string.delete_calendar_title),
                            message = content
                        ).apply {
                            textCancel = this@CalendarDetailPagerFragment.getString(R.string.cancel_delete_calendar)
                            textAccept = this@CalendarDetailPagerFragment.getString(R.string.delete)
                            textAcceptColor = R.color.icon_red
                            onClickAccept = object : DialogMessage.OnClickAccept {
                                override fun onClickAccept() {
                                    try {
                                        // Runs only on confirmation. The list is not changed here;
                                        // it waits for deleteCalendarSuccess.
                                        mPresenter.deleteCalendar(entity.scheduleID, pos)
                                    } catch (ex: Exception) {
                                        GovCommon.handleException(ex)
                                    }
                                }
                            }
                        }.show(fragmentManager!!)
                    } catch (ex: Exception) {
                        GovCommon.handleException(ex)
                    }
                }

                override fun onEditCalendar(entity: ContentCalendarObject) {
                    try {
                        mEntity?.let { boss ->
                            val bundle = AddNewCalendarFragment.newBundle(
                                boss,
                                false, mIsHashAdminPermission, entity
                            )
                            bundle?.let {
                                // Unlike the add button, the edit path starts the activity from
                                // mActivity rather than from the fragment.
                                AloneFragmentActivity.with(this@CalendarDetailPagerFragment.mActivity)
                                    .parameters(bundle)
                                    .start(AddNewCalendarFragment::class.java)
                            }
                        }
                    } catch (ex: Exception) {
                        GovCommon.handleException(ex)
                    }
                }

            }
            mAdapter?.register(
                ContentCalendarObject::class.java,
                mListCalendarContentViewBinder
            )
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getListCalendarSuccess(listData: ArrayList<CalendarByUserIDEntity>?) {
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmerCalendar).visibility = View.GONE
            // A null or empty result shows the empty view. In either case the shimmer is hidden
            // and the adapter notified.
            if (listData.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility = View.GONE
                // Flattens each day into one HeaderObject with dayTitle, followed by one row per
                // entry. A day whose entity is null adds only its header.
                listData.forEach { dataCalendarByUserID ->
                    mListData.add(
                        HeaderObject(
                            dataCalendarByUserID.dayTitle
                        )
                    )
                    dataCalendarByUserID.entity?.forEach {
                        mListData.add(
                            ContentCalendarObject(
                                scheduleID = it.scheduleID,
                                startDate = it.startDate,
                                content = it.content,
                                fullName = it.fullName,
                                userID = it.userID,
                                location = it.location,
                                startTime = it.startTime,
                                editVersion = it.editVersion,
                                jobTitleName = mEntity?.jobTitleName
                            )
                        )
                    }

                }
            }
            mAdapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Removes the deleted row, and also its day header when that header would be left with no
     * rows. It uses neighbour checks, so it expects positionCalendar to be at least 1, which holds
     * because every content row comes after a header.
     */
    override fun deleteCalendarSuccess(positionCalendar: Int) {
        try {
            // Last item case. With [H0, C1, H2, C3], deleting 3 finds a header at 2, so it removes
            // 3 and then 2 (higher index first, so indexes do not shift) and notifies a range of 2
            // from index 2.
            if (positionCalendar == mListData.size - 1) {
                if (mListData[positionCalendar - 1] is HeaderObject) {
                    mListData.removeAt(positionCalendar)
                    mListData.removeAt(positionCalendar - 1)
                    mAdapter?.notifyItemRangeRemoved(positionCalendar - 1, 2)
                } else {
                    mListData.removeAt(positionCalendar)
                    mAdapter?.notifyItemRemoved(positionCalendar)
                }
            } else if (mListData[positionCalendar - 1] is HeaderObject && mListData[positionCalendar + 1] is HeaderObject) {
                mListData.subList(positionCalendar - 1, positionCalendar + 1).clear()
                mAdapter?.notifyItemRangeRemoved(positionCalendar - 1, 2)
            } else {
                mListData.removeAt(positionCalendar)
                mAdapter?.notifyItemRemoved(positionCalendar)
            }
            // The empty view appears only once the last header is gone, since any remaining header
            // keeps the list non-empty.
            if (mListData.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onFailed() {
        // Shows a generic error toast; the shimmer and the list are left as they are.
        Toast.makeText(mActivity, getText(R.string.ApplicationError), Toast.LENGTH_SHORT).show()
    }

    /**
     * refresh đổi từ ngày tới ngày
     */
    @Subscribe
    fun getFromDateAndToDate(event: EventFromDateAndToDate) {
        try {
            // Stores the new range so that later refresh and add/edit events reload the same
            // dates.
            mFromDate = event.fromDate
            mToDate = event.toDate
            getData(false, mEntity?.userID, mFromDate, mToDate)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * refresh add calendar
     */
    @Subscribe
    fun onAddEditCalendarSuccess(event: EventAddEditSuccess) {
        // Reloads from page one with the current range after an add or edit elsewhere; unlike the
        // other handlers, it has no try block of its own.
        getData(false, mEntity?.userID, mFromDate, mToDate)
    }

    override fun onDestroyView() {
        // Matches the register call in initView.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun setOnRefreshLayout(events: EventCalendarRefreshLayout) {
        try {
            // Reloads page one with the stored range when a refresh is requested.
            getData(false, mEntity?.userID, mFromDate, mToDate)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

}
