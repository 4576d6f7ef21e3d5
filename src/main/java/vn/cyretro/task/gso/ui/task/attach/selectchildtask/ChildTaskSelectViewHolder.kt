/*
 * Binds each child task as a row in a MultiType list, showing its name and a remove icon whose
 * click passes that task back through consumer. onCreateViewHolder inflates the row and wraps it
 * in Holder, and onBindViewHolder hides the divider on the final row before Holder fills in the
 * text and click handler.
 */
package vn.cyretro.task.gso.ui.task.attach.selectchildtask

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_sub_task_attach_select.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon

class ChildTaskSelectViewHolder(
    val context: Context,
    val consumer: (TaskDetailEntity) -> Unit
) : ItemViewBinder<TaskDetailEntity, ChildTaskSelectViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: TaskDetailEntity) {
        try {
            // indexOf searches by equality on each bind, so a row counts as last only when the
            // first equal item sits at the final position.
            if (adapterItems.indexOf(item) == adapterItems.size - 1)
            {
                holder.itemView.vLine.visibility = View.GONE
            }else
            {
                holder.itemView.vLine.visibility = View.VISIBLE
            }
            holder.bindData(item, consumer)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_sub_task_attach_select, parent, false)
        return Holder(view)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: TaskDetailEntity, consumer: (TaskDetailEntity) -> Unit) {
            with(itemView) {
                tvTaskName.text = item.taskName ?: ""
                // This listener is set anew on every bind, so a recycled row reports its current
                // item.
                ivRemoveTask.setOnClickListener {
                    consumer.invoke(item)
                }
            }
        }
    }
}
