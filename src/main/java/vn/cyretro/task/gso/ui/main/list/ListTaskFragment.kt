package vn.cyretro.task.gso.ui.main.list

import java.lang.reflect.Type
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.EventAddTask
import vn.cyretro.task.gso.events.OnReloadEvent

/**
 * Màn danh sách công việc (tab đầu của màn danh sách)
 */
class ListTaskFragment : BaseListTaskFragment<IListTaskContract.IListTaskPresenter>(isApproval = false),
    IListTaskContract.IListTaskView {

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_task
    }

    /**
     * Hàm tải lại danh sách khi thêm mới công việc
     */
    @Subscribe
    fun onAddTaskEvent(event: EventAddTask) {
        // Reloads the list so a task added from another screen appears here; it uses the same
        // argument as the reload after a delete.
        refreshList(false)
    }

    /**
     * Hàm tải lại danh sách khi nhận sự kiện reload (xóa công việc)
     */
    @Subscribe
    fun onReloadEvent(event: OnReloadEvent) {
        // Posted after a task is deleted or its approval changes, so the removed or changed task
        // leaves this tab.
        refreshList(false)
    }

    /**
     * Gson needs a TypeToken subclass to keep ArrayList<ListTaskFilterEntity> at runtime when
     * reading the cached filters.
     */
    override fun getFilterCacheType(): Type = TaskFilterListType().type

    override fun createFilterCallback() = ItemFilterUpdater(this)

    override fun createDateCallback(item: TaskDetailEntity, position: Int) =
        TaskDateUpdater(item, this, position)

    override fun createExecutorCallback(item: TaskDetailEntity, position: Int) =
        TaskExecutorUpdater(item, this, position)

    /**
     * Thực hiện gọi api lấy danh sách công việc
     */
    override fun requestData(param: ListTaskParamEntity) {
        mPresenter.getData(param)
    }

    override fun getPresenter(): IListTaskContract.IListTaskPresenter {
        // The presenter gets this fragment's compositeDisposable, so its requests live in the same
        // container as the view's.
        return ListTaskPresenter(this, compositeDisposable)
    }
}
