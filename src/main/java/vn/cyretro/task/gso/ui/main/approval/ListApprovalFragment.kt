/*
 * Approval list screen built on BaseListTaskFragment with isApproval set to true, so it uses the
 * approval filters, filter cache key and search events. Rows are drawn by ListApprovalViewHolder.
 * Its approve and decline taps open ReasonApprovalDialog for the task, and ApprovalReasonListener
 * receives the outcome. Filter, due date and executor choices go to listener objects bound to this
 * fragment. List requests go through ListApprovalPresenter.
 */
package vn.cyretro.task.gso.ui.main.approval

import com.drakeet.multitype.ItemViewBinder
import java.lang.reflect.Type
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.dialog.ListTaskFilterDialog
import vn.cyretro.task.gso.customview.dialog.ReasonApprovalDialog
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.ui.main.list.BaseListTaskFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.list.ListApprovalViewHolder

/**
 * Màn danh sách phê duyệt (tab thứ 2 của màn danh sách)
 */
class ListApprovalFragment : BaseListTaskFragment<IListApprovalContract.IListApprovalPresenter>(isApproval = true),
    IListApprovalContract.IListApprovalView {

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_approval
    }

    override fun createItemViewHolder(): ItemViewBinder<TaskDetailEntity, *> {
        // itemListener is declared below, but it is set during construction and this method runs
        // later from initView, so it is never null here.
        return ListApprovalViewHolder(
            mActivity,
            itemListener
        )
    }

    /**
     * Hàm xử lý sự  kiện click item trong rcvData
     */
    private val itemListener = object : TaskItemListener(), ListApprovalViewHolder.ItemListener {
        // Approve passes true to the dialog and decline passes false. Otherwise the two handlers
        // are identical.
        override fun onApprove(item: TaskDetailEntity) {
            try {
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
            // The dialog is shown on childFragmentManager, so it belongs to this fragment rather
            // than the activity.
            ReasonApprovalDialog.newInstance(
                task.taskID,
                isApproval,
                ApprovalReasonListener(task, isApproval, this@ListApprovalFragment)
            ).show(childFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun showFilterDialog(dialog: ListTaskFilterDialog) {
        dialog.apply {
            // fromApproval is set before show, so the dialog has it when it builds its options.
            this.fromApproval = true
            show(this@ListApprovalFragment.mActivity.supportFragmentManager)
        }
    }

    /**
     * Gson needs this type token to read the cached approval filter list back into its element
     * type.
     */
    override fun getFilterCacheType(): Type = ApprovalFilterListType().type

    override fun createFilterCallback() = ItemFilterSelectedListener(this)

    /**
     * The row position is passed along so the callback can update that row after a date is chosen.
     */
    override fun createDateCallback(item: TaskDetailEntity, position: Int) =
        TaskDateSelectedListener(item, this, position)

    override fun createExecutorCallback(item: TaskDetailEntity, position: Int) =
        ExecutorSelectedListener(item, this, position)

    /**
     * Thực hiện gọi api lấy danh sách phê duyệt
     */
    override fun requestData(param: ListTaskParamEntity) {
        mPresenter.getData(param)
    }

    override fun getPresenter(): IListApprovalContract.IListApprovalPresenter {
        // The presenter gets this fragment's compositeDisposable to hold its api subscriptions.
        return ListApprovalPresenter(this, compositeDisposable)
    }
}
