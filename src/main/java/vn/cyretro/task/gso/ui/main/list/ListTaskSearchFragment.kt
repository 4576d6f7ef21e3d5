/*
 * Task search screen built on the shared task-list base fragment. Nothing loads when the screen
 * opens. Text entered in the search box goes through refreshList(true), and from there to
 * requestData and the presenter's getData. An empty query is handled here instead: the count is
 * set to zero, paging is turned off, the list is emptied and the empty-result panel is shown.
 * Cancel closes the hosting activity. An organization change is posted as a SearchFilterEvent for
 * the other list tabs. Cached filters use SearchTaskFilterListType, so they are stored apart from
 * those of the main task list.
 */
package vn.cyretro.task.gso.ui.main.list

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.events.SearchFilterEvent
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

/**
 * Màn tìm kiếm công việc
 */
class ListTaskSearchFragment : BaseListTaskFragment<IListTaskContract.IListTaskPresenter>(isApproval = false),
    IListTaskContract.IListTaskView {

    /**
     * Chỉ tải danh sách khi đã nhập từ khóa
     */
    override val isLoadOnStart: Boolean = false
    override val noDataImage: Int = R.drawable.ic_img_search_empty
    override val noDataText: Int = R.string.empty_result_search

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_approval_search
    }

    /**
     * Casts mActivity to AloneFragmentActivity, so this screen must be hosted by that activity;
     * any other host makes the cast throw.
     */
    override fun initScreen() {
        (mActivity as AloneFragmentActivity).setStatusBarColor(
            ContextCompat.getColor(
                mActivity,
                R.color.blue_primary
            )
        )
    }

    /**
     * Hiển thị kết quả tìm kiếm
     */
    override fun showTotal(total: Int) {
        // Fills the list_task_search_count format with the total as text (for example total 3
        // gives the string with "3" in it), then shows the label.
        requireView().findViewById<AppCompatTextView>(R.id.tvSearchCount).text =
            String.format(
                getString(R.string.list_task_search_count),
                total.toString()
            )
        requireView().findViewById<AppCompatTextView>(R.id.tvSearchCount).visibility =
            View.VISIBLE
    }

    /**
     * Returns the search field's text exactly as typed, without trimming, and reads it from the
     * view each time.
     */
    override fun getSearchValue(): String {
        return requireView().findViewById<SearchView>(R.id.searchView).etSearch.text.toString()
    }

    /**
     * Keeps refreshes from querying while the search box is empty, so a pull-to-refresh with no
     * keyword does nothing.
     */
    override fun canRefresh(): Boolean {
        return !StringUtility.isNullOrEmpty(getSearchValue())
    }

    /**
     * Báo các tab của màn danh sách cập nhật tổ chức
     */
    override fun onOrganizationChanged() {
        EventBus.getDefault().post(SearchFilterEvent(isUpdateOrganization = true))
    }

    /**
     * A separate cache type keeps this screen's filter selections from overwriting those of the
     * main task list.
     */
    override fun getFilterCacheType(): Type = SearchTaskFilterListType().type

    /**
     * The filter, date and executor callbacks are different classes from the ones the main task
     * list creates for the same hooks.
     */
    override fun createFilterCallback() = ItemFilterCallback(this)

    override fun createDateCallback(item: TaskDetailEntity, position: Int) =
        TaskDateCopier(item, this, position)

    override fun createExecutorCallback(item: TaskDetailEntity, position: Int) =
        ExecutorUpdater(item, this, position)

    /**
     * Thực hiện gọi api lấy danh sách công việc
     */
    override fun requestData(param: ListTaskParamEntity) {
        mPresenter.getData(param)
    }

    /**
     * Hàm khởi tạo search view tìm kiếm
     */
    override fun initSearchView() {
        // Every setup step is inside one try block. If a step throws, the steps after it are
        // skipped and the exception goes to GovCommon.handleException.
        try {
            requireView().findViewById<SearchView>(R.id.searchView)
                .setVisibleCancelButton(true)
            requireView().findViewById<SearchView>(R.id.searchView)
                .setCancelButtonColor(R.color.white)
            requireView().findViewById<SearchView>(R.id.searchView)
                .setHint(R.string.list_task_search_hint)
            requireView().findViewById<SearchView>(R.id.searchView)
                .setOnCancelConsumer {
                    mActivity.finish()
                }
            requireView().findViewById<SearchView>(R.id.searchView)
                .setOnSearchConsumer {
                    // A non-empty query reloads from the first page. Clearing the box does not
                    // call the server; the else branch rebuilds the empty state by hand.
                    if (!StringUtility.isNullOrEmpty(it))
                        refreshList(true)
                    else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvSearchCount).text =
                            String.format(
                                getString(R.string.list_task_search_count),
                                0.toString()
                            )
                        // Turns off loading more pages, so scrolling the emptied list does not
                        // fetch pages for the old keyword.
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
            // The first state, before any search: the no-data panel shows empty_search_task. An
            // empty query later switches it to empty_result_search.
            requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivNoData)
                .setImageResource(R.drawable.ic_img_search_empty)
            requireView().findViewById<TextView>(R.id.tvNoData).text =
                getString(R.string.empty_search_task)
            adapter.items = arrayListOf()
            adapter.notifyDataSetChanged()
            // Opens the keyboard on the search field, so the user can type at once.
            KeyboardUtils.showKeyboardWithEditText(requireView().findViewById<SearchView>(R.id.searchView).etSearch)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): IListTaskContract.IListTaskPresenter {
        return ListTaskPresenter(this, compositeDisposable)
    }
}
