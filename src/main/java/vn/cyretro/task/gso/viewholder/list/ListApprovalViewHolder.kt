/*
 * Binds TaskDetailEntity rows for the approval list by reusing ListTaskViewHolder. It inflates
 * item_list_approval into a ListTaskViewHolder.Holder, lets the inner taskBinder fill the task
 * fields, then enables the swipe and wires the approve and decline buttons. Those buttons close
 * the swipe and call ItemListener only when PermissionBusiness.hasAcceptAndCancelApproval(item) is
 * true. The same itemListener is handed to taskBinder, so plain task clicks reach it too.
 */
package vn.cyretro.task.gso.viewholder.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.business.PermissionBusiness
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Dòng công việc trong danh sách phê duyệt: giống dòng công việc, vuốt sang để phê duyệt hoặc từ chối
 */
class ListApprovalViewHolder(
    private val mContext: Context,
    private val itemListener: ItemListener? = null
) : ItemViewBinder<TaskDetailEntity, ListTaskViewHolder.Holder>() {

    /**
     * Hiển thị phần thông tin công việc như danh sách công việc
     */
    private val taskBinder = ListTaskViewHolder(mContext, itemListener)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ListTaskViewHolder.Holder {
        // The layout must hold every view that ListTaskViewHolder.Holder looks up, plus tvApprove
        // and tvDecline.
        val view = inflater.inflate(R.layout.item_list_approval, parent, false)
        return ListTaskViewHolder.Holder(view)
    }

    override fun onBindViewHolder(holder: ListTaskViewHolder.Holder, item: TaskDetailEntity) {
        try {
            taskBinder.onBindViewHolder(holder, item)

            // vuốt sang để hiện nút phê duyệt, từ chối
            holder.swipe.isSwipeEnabled = true
            // Closing without animation resets a recycled row that was left swiped open.
            holder.swipe.close(false)

            holder.itemView.findViewById<AppCompatTextView>(R.id.tvApprove).setOnClickListener {
                GovCommon.disableView(it)
                holder.swipe.close()
                // Without permission the tap only closes the swipe, and nothing happens when no
                // listener was passed.
                if (PermissionBusiness.hasAcceptAndCancelApproval(item)) {
                    itemListener?.onApprove(item)
                }
            }

            holder.itemView.findViewById<AppCompatTextView>(R.id.tvDecline).setOnClickListener {
                GovCommon.disableView(it)
                holder.swipe.close()
                if (PermissionBusiness.hasAcceptAndCancelApproval(item)) {
                    itemListener?.onDecline(item)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Extends ListTaskViewHolder.ItemListener so that one object serves both this binder and
     * taskBinder.
     */
    interface ItemListener : ListTaskViewHolder.ItemListener {
        fun onApprove(item: TaskDetailEntity)
        fun onDecline(item: TaskDetailEntity)
    }
}
