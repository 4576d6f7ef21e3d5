/*
 * Shows a list of subtasks, each row with a name, an editable integer weight and increase/decrease
 * buttons, and highlights selected rows. Weights are written straight into the subtask objects in
 * listSubTask, so whoever holds that list sees the changes. Plus/minus clicks also send the new
 * weight to itemChangeProportionConsumer, while typed text updates the weight without any
 * callback. Row taps send the adapter position to itemSelectedConsumer.
 */
package vn.cyretro.task.gso.ui.childtaskproportion

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.ui.childtaskproportion.proportionObject.SubTaskItemWithProportion

class ChildTaskAdapter(
    val itemSelectedConsumer: (position: Int) -> Unit,
    val itemChangeProportionConsumer: (proportion: Int) -> Unit
) : RecyclerView.Adapter<ChildTaskAdapter.ViewHolder>() {

    var listSubTask = arrayListOf<SubTaskItemWithProportion>()

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        // Kept so the next bind can detach it before setText; otherwise filling in the new item's
        // weight would be written into the old row's position.
        private var proportionWatcher: EditTextWatcher? = null

        fun bind(item: SubTaskItemWithProportion) {
            // watcher của lần bind trước giữ vị trí cũ
            itemView.findViewById<EditText>(R.id.edtProportion).removeTextChangedListener(proportionWatcher)
            itemView.findViewById<TextView>(R.id.tvSubTaskName).text = item.subTask?.taskName
            // A missing weight is shown as 1.
            itemView.findViewById<EditText>(R.id.edtProportion).setText((item.subTask?.weight
                ?: 1).toString())
            if (item.isSelected) {
                itemView.findViewById<LinearLayout>(R.id.lnRoot)
                    .setBackgroundResource(R.color.primaryTextBlueLight)
            } else {
                itemView.findViewById<LinearLayout>(R.id.lnRoot)
                    .setBackgroundResource(R.color.white)
            }

            itemView.findViewById<ImageView>(R.id.imgIncrease).setOnClickListener {
                item.subTask?.weight = item.subTask?.weight?.plus(1)
                itemChangeProportionConsumer.invoke((item.subTask?.weight ?: 1))
            }

            itemView.findViewById<ImageView>(R.id.imgDecrease).setOnClickListener {
                // Decrease stops at 1, so this button never takes a weight below 1.
                if ((item.subTask?.weight ?: 1) > 1) {
                    item.subTask?.weight = item.subTask?.weight?.minus(1)
                    // The consumer gets the already updated weight, e.g. 3 becomes 2 and 2 is
                    // sent.
                    itemChangeProportionConsumer.invoke((item.subTask?.weight ?: 1))
                }
            }

            itemView.setOnClickListener {
                // adapterPosition is read at click time, not at bind time.
                itemSelectedConsumer.invoke(adapterPosition)
            }

            itemView.findViewById<EditText>(R.id.edtProportion)
                .addTextChangedListener(EditTextWatcher().apply {
                    this.currentPosition = adapterPosition
                    proportionWatcher = this
                })
        }
    }

    inner class EditTextWatcher : TextWatcher {
        /**
         * -1 means no row position, and the watcher then ignores edits.
         */
        var currentPosition = -1
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(e: Editable?) {
            // Empty text resets the weight to 1 instead of leaving the previous value.
            if (e != null && e.isNotEmpty() && currentPosition > -1) {
                listSubTask[currentPosition].subTask?.weight = e.toString().toInt()
            } else if (currentPosition > -1) {
                listSubTask[currentPosition].subTask?.weight = 1
            }
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listSubTask[position])
    }

    override fun getItemCount(): Int {
        return listSubTask.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sub_task_proportion, parent, false)
        )
    }

}
