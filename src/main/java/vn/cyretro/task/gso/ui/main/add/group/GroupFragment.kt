/*
 * Shows a searchable, paged list of groups, lets the user pick several and exposes the picks
 * through getListSelected. initView wires the search box, selection banner, list and listeners,
 * then requests page one. Every request goes through getData to the presenter, which answers in
 * getGroupsDone. Searching, refreshing and scrolling all share pageIndex, canLoadMore and
 * isProcessingLoadMore. Searching and refreshing reset to page one and scrolling advances the
 * page, while getGroupsDone either replaces the list on page one or swaps the trailing loading row
 * for the new page.
 */
package vn.cyretro.task.gso.ui.main.add.group

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.TimeUnit

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.GroupEntity
import vn.cyretro.task.gso.entity.task.param.GetGroupsParam
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.GroupViewHolder
import vn.cyretro.task.gso.viewholder.ItemLoading
import vn.cyretro.task.gso.viewholder.LoadingBinder

class GroupFragment(private val listSelectedBefore: ArrayList<EmployeeEntity> = ArrayList()) :
    BaseFragment<IGroupContract.IGroupPresenter>(), IGroupContract.IGroupView {
    /**
     * The page number is 1-based and sent with each request; page 1 means the result replaces the
     * list instead of being appended.
     */
    private var pageIndex: Int = 1
    /**
     * Stays false until a page arrives holding exactly GetGroupsParam.SIZE items, so a short or
     * empty page ends paging.
     */
    private var canLoadMore: Boolean = false
    /**
     * Set once a next-page request is sent and cleared in getGroupsDone, so repeated scroll events
     * don't request the same page twice.
     */
    private var isProcessingLoadMore: Boolean = false
    private val listSelected = ArrayList<GroupEntity>()
    lateinit var adapter: MultiTypeAdapter
    /**
     * The list handed to the adapter in initRecyclerView; the fragment edits it directly and then
     * issues the matching notify call.
     */
    var items: ArrayList<Any> = ArrayList()
    lateinit var layoutManager: LinearLayoutManager
    override fun initView(view: View) {
        try {
            initSearchView()
            displaySelectedInfo()
            initRecyclerView()
            initListener()
            // Must follow initRecyclerView because setShimmerLoading reads the lateinit adapter;
            // called earlier, that read would throw and be swallowed by the catch below.
            setShimmerLoading(true)
            getData()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private val itemListener = object : GroupViewHolder.ItemListener {
        // The item's current isItemSelected decides the branch: false removes the stored entry
        // with the same groupID, and true appends the item without checking for an existing entry.
        override fun onClick(item: GroupEntity) {
            if (!item.isItemSelected) {
                listSelected.find { it.groupID == item.groupID }?.let {
                    listSelected.remove(it)
                }
            } else {
                listSelected.add(item)
            }
            displaySelectedInfo()
        }
    }

    private val unSelectListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // Clears the flag on every group row in the adapter, so all rows draw as unselected
            // after the full refresh that follows.
            adapter.items.filterIsInstance<GroupEntity>().onEach {
                it.isItemSelected = false
            }
            adapter.notifyDataSetChanged()
            listSelected.clear()
            displaySelectedInfo()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun displaySelectedInfo() {
        try {
            if (listSelected.isNotEmpty()) {
                view?.findViewById<LinearLayout>(R.id.lnSelectedInfo)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatTextView>(R.id.tvSelectedCount)?.text =
                    String.format(getString(R.string.group_total_selected_count), listSelected.size.toString())
            } else {
                view?.findViewById<LinearLayout>(R.id.lnSelectedInfo)?.visibility = View.GONE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun getData(query: String? = null) {
        mPresenter.getGroups(
            query ?: view?.findViewById<SearchView>(R.id.searchView)?.query ?: "",
            pageIndex,
            listSelected
        )
    }

    private fun initListener() {
        try {
            view?.findViewById<AppCompatTextView>(R.id.tvUnSelect)?.setOnClickListener(unSelectListener)
            // Pull-to-refresh reloads from page one, and the shimmer only appears if the list is
            // currently empty.
            view?.findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout)?.setOnRefreshListener {
                setShimmerLoading(true)
                pageIndex = 1
                getData()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initRecyclerView() {
        try {
            adapter = MultiTypeAdapter()
            layoutManager = LinearLayoutManager(mActivity)
            view?.findViewById<RecyclerView>(R.id.rcvData)?.layoutManager = layoutManager
            adapter.register(GroupEntity::class.java, GroupViewHolder(itemListener = itemListener))
            adapter.register(ItemLoading::class.java, LoadingBinder())
            adapter.items = items
            view?.findViewById<RecyclerView>(R.id.rcvData)?.adapter = adapter
            view?.findViewById<RecyclerView>(R.id.rcvData)?.itemAnimator = null
            view?.findViewById<RecyclerView>(R.id.rcvData)
                ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (GovCommon.checkNetworkWithToast(mActivity)) {
                            // Load the next page when close to the end of the list
                            if (layoutManager.itemCount <= layoutManager.findLastVisibleItemPosition() + 10) {
                                if (!isProcessingLoadMore && canLoadMore) {
                                    // pageIndex goes up before getData so the request asks for the
                                    // next page; the appended loading row is removed later by
                                    // getGroupsDone as the last item.
                                    pageIndex++
                                    items.add(ItemLoading())
                                    adapter.notifyItemInserted(adapter.itemCount - 1)
                                    getData()
                                    isProcessingLoadMore = true
                                }
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initSearchView() {
        view?.findViewById<SearchView>(R.id.searchView)?.setHint(R.string.group_search)
        CompositeDisposable().add(
            RxTextView.textChanges(view?.findViewById<SearchView>(R.id.searchView)?.etSearch!!)
                .map(CharSequence::toString).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .skip(1).subscribeWith(object : DisposableObserver<String>() {
                    override fun onNext(t: String) {
                        // A new query always restarts at page one.
                        pageIndex = 1
                        getData(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        )
    }

    private fun setShimmerLoading(isVisible: Boolean) {
        try {
            // The shimmer replaces the list only while it has no rows, so refreshing or paging
            // over existing data keeps the rows on screen.
            if (isVisible&&adapter.itemCount<=0) {
                view?.findViewById<RecyclerView>(R.id.rcvData)?.visibility = View.INVISIBLE
                view?.findViewById<ShimmerFrameLayout>(R.id.sflShimmer)?.visibility = View.VISIBLE
                view?.findViewById<ShimmerFrameLayout>(R.id.sflShimmer)?.startShimmer()
            } else {
                // When the shimmer isn't showing, nothing changes, and the list's visibility is
                // left as it is.
                if (view?.findViewById<ShimmerFrameLayout>(R.id.sflShimmer)?.visibility == View.VISIBLE) {
                    view?.findViewById<ShimmerFrameLayout>(R.id.sflShimmer)?.stopShimmer()
                    view?.findViewById<ShimmerFrameLayout>(R.id.sflShimmer)?.visibility = View.INVISIBLE
                    view?.findViewById<RecyclerView>(R.id.rcvData)?.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getGroupsDone(listItem: ArrayList<GroupEntity>?) {
        try {
            setShimmerLoading(false)
            view?.findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout)?.isRefreshing = false
            isProcessingLoadMore = false
            // Null and empty results are handled alike, and both stop further paging.
            if (listItem.isNullOrEmpty()) {
                canLoadMore = false
                if (pageIndex == 1) {
                    view?.findViewById<LinearLayout>(R.id.lnNoData)?.visibility = View.VISIBLE
                    items.clear()
                    adapter.notifyDataSetChanged()
                } else {
                    // Removes the trailing loading row; after removal itemCount equals that row's
                    // old position, so 21 rows become 20 and position 20 is reported removed.
                    items.removeAt(adapter.itemCount - 1)
                    adapter.notifyItemRemoved(adapter.itemCount)
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.lnNoData)?.visibility = View.GONE
                if (pageIndex == 1) {
                    items.clear()
                    items.addAll(listItem)
                    adapter.notifyDataSetChanged()
                } else {
                    items.removeAt(adapter.itemCount - 1)
                    adapter.notifyItemRemoved(adapter.itemCount)
                    items.addAll(listItem)
                    // New rows start where the old list ended; with 20 kept rows and 20 new ones,
                    // the insert covers 20 rows from position 20.
                    adapter.notifyItemRangeInserted(adapter.itemCount - listItem.size, listItem.size)
                }
                canLoadMore = listItem.size == GetGroupsParam.SIZE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun getListSelected(): ArrayList<GroupEntity> {
        // Returns the fragment's own list rather than a copy, so the caller sees later selection
        // changes, and any change it makes affects the fragment's selection.
        return listSelected
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_group
    }

    override fun getPresenter(): IGroupContract.IGroupPresenter {
        // Supplies a GroupPresenter bound to this view and to the fragment's compositeDisposable.
        return GroupPresenter(this, compositeDisposable)
    }
}
