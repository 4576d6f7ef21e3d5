/*
 * Lets the user pick one or several employees as task executors from a searchable, paged list,
 * fetched through the presenter or filtered from an in-memory list. Search edits are debounced and
 * restart at page 1; scrolling near the end adds a loading row, advances pageIndex and requests
 * the next page; getExecutorsDone then replaces or extends items and decides whether more pages
 * remain. Selections build up in listSelected, which starts from listSelectedBefore; in single
 * mode a tap passes it to consumer at once, in multi mode a counter bar tracks it. The adapter
 * uses items as its own list, so each change to items must be followed by the matching adapter
 * notification.
 */
package vn.cyretro.task.gso.ui.main.add.executor

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_executor.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.layout.TouchLayout
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.member.ExecutorParam
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.EmployeeViewHolder
import vn.cyretro.task.gso.viewholder.ItemLoading
import vn.cyretro.task.gso.viewholder.LoadingBinder

/**
 * Chọn người thực hiện
 */
class ExecutorFragment(
    private var isChooseMulti: Boolean,
    private val assignerID : String?,
    private val taskID : Int = ExecutorParam.TASK_ID_DEFAULT,
    private val listSelectedBefore: ArrayList<EmployeeEntity> = ArrayList(),
    var consumer: ((ArrayList<EmployeeEntity>) -> Unit)?,
) : BaseFragment<IExecutorContract.IExecutorPresenter>(), IExecutorContract.IExecutorView {

    /**
     * Set only in getExecutorsDone: true after a full page of ExecutorParam.SIZE rows, false after
     * an empty or short one; the scroll listener reads it before paging.
     */
    private var canLoadMore = false // thay đổi theo listitem trả về từ API
    /**
     * 1-based page sent to the presenter; reset to 1 on refresh and on each search, raised by the
     * scroll listener before a load-more request.
     */
    private var pageIndex = 1
    /**
     * Stops a second page request while one is pending; set after the load-more call and cleared
     * when results arrive.
     */
    private var isProcessingLoadMore = false

    lateinit var adapter: MultiTypeAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Holds EmployeeEntity rows and, while a next page loads, one trailing ItemLoading row.
     */
    var items: ArrayList<Any> = ArrayList()
    /**
     * When true, getData filters dataLocal instead of calling the presenter, and initView shows no
     * shimmer.
     */
    var isUsingDataLocal = false
    var dataLocal: ArrayList<EmployeeEntity>? = null
    /**
     * Current selection, sent with every presenter request and handed to consumer; removals match
     * entries by userID.
     */
    val listSelected: ArrayList<EmployeeEntity> = ArrayList()

    override fun getPresenter(): IExecutorContract.IExecutorPresenter {
        return ExecutorPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_executor
    }

    /**
     * Khởi tạo View
     */
    override fun initView(view: View) {
        try {
            initSearchView()
            // ẩn bàn phím khi ô tìm kiếm mất focus
            searchView.etSearch.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus){
                    hideKeyboard()
                }
            }
            // nếu click vào view lân cận thì cho focus => ẩn keyboard
            rlRoot.setOnInterceptTouchEventListener(object : TouchLayout.OnInterceptTouchEventListener {
                override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
                    // Moving focus to the root takes it from the search field, which fires the
                    // focus listener above and hides the keyboard; returning false lets the touch
                    // still reach its target.
                    rlRoot.requestFocus()
                    return false
                }
            })
            // Copied before displaySelectedInfo so the counter shows the earlier selection when
            // the screen opens.
            if (listSelectedBefore.isNotEmpty()) {
                listSelected.addAll(listSelectedBefore)
            }
            displaySelectedInfo()
            swSwipeRefreshLayout.setOnRefreshListener {
                // The pull spinner is dismissed at once, and page 1 makes getExecutorsDone replace
                // the list rather than append.
                swSwipeRefreshLayout.isRefreshing = false
                pageIndex = 1
                getData()
            }
            initRecyclerView()
            initListener()
            // Runs after initRecyclerView because setShimmerLoading reads adapter.itemCount.
            if (!isUsingDataLocal) {
                setShimmerLoading(true)
            }
            getData()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * dựng lại dữ liệu về người thực hiện đã chọn
     */
    private fun displaySelectedInfo() {
        try {
            // The bar shows only in multi mode with at least one selection; with three selected
            // the format string is filled with "3".
            if (isChooseMulti && listSelected.isNotEmpty()) {
                lnSelectedInfo.visibility = View.VISIBLE
                tvSelectedCount.text = String.format(
                    getString(R.string.choose_employee_total_selected_count),
                    listSelected.size.toString()
                )
            } else lnSelectedInfo.visibility = View.GONE

        } catch (exx: Exception) {
            GovCommon.handleException(exx)
        }
    }

    /**
     * Lấy dữ liệu từ API hoặc danh sách tùy theo cách sử dụng
     */
    private fun getData(keyword: String? = null) {
        // Local mode ignores pageIndex and rebuilds the whole list, matching full name or email
        // without case; a null or empty keyword shows all of dataLocal. Remote calls with no
        // keyword use the current query text, so refresh and load-more keep the active filter.
        if (isUsingDataLocal) {
            items.clear()
            if (!keyword.isNullOrEmpty()) {
                val result = dataLocal?.filter {
                    it.fullName?.contains(keyword, true) == true ||
                            it.email?.contains(keyword, true) == true
                }
                items.addAll(result ?: ArrayList())
            } else {
                items.addAll(dataLocal ?: ArrayList())
            }
            adapter.notifyDataSetChanged()
        } else mPresenter.getExecutors(
            taskID,
            assignerID,
            keyword ?: searchView.query,
            pageIndex,
            listSelected
        )
    }

    /**
     * ẩn bàn phím
     */
    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    // bỏ chọn tất cả người thực hiện
    private val unSelectListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // Clears the selected flag on every shown row, then empties listSelected so the bar
            // hides.
            for (item in adapter.items as List<EmployeeEntity>) {
                item.isItemSelected = false
            }
            adapter.notifyDataSetChanged()
            listSelected.clear()
            displaySelectedInfo()
        } catch (exx: Exception) {
            GovCommon.handleException(exx)
        }
    }

    /**
     * khai báo các listener
     */
    private fun initListener() {
        try {
            tvUnSelect.setOnClickListener(unSelectListener)
        } catch (exx: Exception) {
            GovCommon.handleException(exx)
        }
    }

    private val itemListener = object : EmployeeViewHolder.ItemListener {
        override fun onClick(item: EmployeeEntity) {
            // isItemSelected is read as the row's state after the tap: false removes the first
            // listSelected entry with the same userID, true appends the item.
            if (isChooseMulti) {
                // nếu item vừa bị unselect thì loại bỏ
                if (!item.isItemSelected) {
                    var itemRemove : EmployeeEntity? = null
                    for (executor in listSelected) {
                        if (executor.userID == item.userID) {
                            itemRemove = executor
                            break
                        }
                    }
                    if (itemRemove != null) {
                        listSelected.remove(itemRemove)
                    }
                } else {
                    // nếu item vừa bị select thì thêm vào
                    listSelected.add(item)
                }
                displaySelectedInfo()
            } else {
                // Single mode replaces the whole selection with this item and reports it at once.
                listSelected.clear()
                listSelected.add(item)
                consumer?.invoke(listSelected)
            }

        }
    }

    /**
     * Khởi tạo RecyclerView
     */
    private fun initRecyclerView() {
        try {
            adapter = MultiTypeAdapter()
            layoutManager = LinearLayoutManager(mActivity)
            rcvData.layoutManager = layoutManager
            // Two row types: employee rows wired to itemListener, and the ItemLoading placeholder
            // shown while the next page loads.
            adapter.register(EmployeeEntity::class.java, EmployeeViewHolder(itemListener))
            adapter.register(ItemLoading::class.java, LoadingBinder())
            adapter.items = items
            rcvData.adapter = adapter
            rcvData.itemAnimator = null
            // xử lý khi scroll
            rcvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Paging is checked only when the network check passes.
                    if (GovCommon.checkNetworkWithToast(mActivity)) {
                        // Loads more when nothing is pending, more pages exist and the last
                        // visible row is within 10 of the end; with 20 rows and last visible index
                        // 10, 20 <= 20 so the next page is requested.
                        val totalItemCount = layoutManager.itemCount
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // nếu khoảng cách tới cuối cùng của recyclerview còn 10 item
                        if (!isProcessingLoadMore && totalItemCount <= (lastVisibleItem + 10) && canLoadMore) {
                            // scroll tới cuối mới => call api trả về trang tiếp theo
                            pageIndex++
                            items.add(ItemLoading())
                            // The loading row sits at the last index, so that is the inserted
                            // position.
                            adapter.notifyItemInserted(adapter.itemCount - 1)
                            getData()
                            // Cleared again in getExecutorsDone when the presenter replies.
                            isProcessingLoadMore = true
                        }
                    }
                }
            })
        } catch (exx: Exception) {
            GovCommon.handleException(exx)
        }
    }

    /**
     * khởi tạo SearchView
     */
    private fun initSearchView() {
        searchView.setHint(R.string.employee_search)
        // Text is mapped to String so distinctUntilChanged compares content; debounce waits for
        // 500 ms without edits, and skip(1) drops the first debounced value, normally the text
        // emitted on subscribe, so only user edits start a search.
        CompositeDisposable().add(
            RxTextView.textChanges(searchView.etSearch)
                .map {
                    it.toString()
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .debounce(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .skip(1)
                .subscribeWith(object : DisposableObserver<String>() {
                    override fun onNext(t: String) {
                        // Each search restarts at page 1 so its results replace the list.
                        pageIndex = 1
                        getData(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })

        )
    }

    /**
     * set hiển thị loading
     * @param isLoading loading hay không
     */
    private fun setShimmerLoading(isLoading: Boolean) {
        try {
            // Shimmer appears only while the list is empty; when rows already exist they stay
            // visible, and the else branch acts only if the shimmer is showing.
            if (isLoading && adapter.itemCount <= 0) {
                // khi loading mà chưa có records nào thì mới dc show shimmer
                rcvData.visibility = View.INVISIBLE
                sflShimmer.visibility = View.VISIBLE
                sflShimmer.startShimmer()
            } else {
                if (sflShimmer.visibility == View.VISIBLE) {
                    sflShimmer.stopShimmer()
                    sflShimmer.visibility = View.INVISIBLE
                    rcvData.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Lấy dữ liệu tìm kiếm người thực hiện thành công
     */
    override fun getExecutorsDone(listItem: ArrayList<EmployeeEntity>?) {
        try {
            setShimmerLoading(false)
            isProcessingLoadMore = false
            // An empty result ends paging: on page 1 the no-data view shows and the list is
            // cleared; on later pages only the trailing loading row is dropped.
            if (listItem.isNullOrEmpty()) {
                canLoadMore = false
                if (pageIndex == 1) {
                    lnNoData.visibility = View.VISIBLE
                    items.clear()
                    adapter.notifyDataSetChanged()
                } else {
                    items.removeAt(adapter.itemCount - 1)
                    // After removeAt the count has already shrunk, so itemCount is the removed
                    // index; with 21 rows, removeAt(20) leaves 20 and notifies position 20.
                    adapter.notifyItemRemoved(adapter.itemCount)
                }
            } else {
                lnNoData.visibility = View.GONE
                if (pageIndex == 1) {
                    items.clear()
                    items.addAll(listItem)
                    adapter.notifyDataSetChanged()
                } else {
                    items.removeAt(adapter.itemCount - 1)
                    adapter.notifyItemRemoved(adapter.itemCount)
                    items.addAll(listItem)
                    // The range starts at the new count minus the added rows; 20 rows plus 20 new
                    // gives a start of 20 and a count of 20.
                    adapter.notifyItemRangeInserted(adapter.itemCount - listItem.size, listItem.size)
                }
                // A short page means it is the last; exactly SIZE rows keeps paging on.
                canLoadMore = listItem.size == ExecutorParam.SIZE
            }
        } catch (exx: Exception) {
            GovCommon.handleException(exx)
        }
    }
}
