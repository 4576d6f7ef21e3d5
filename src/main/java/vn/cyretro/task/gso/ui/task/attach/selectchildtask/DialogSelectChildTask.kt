/*
 * Shows the child tasks of taskDetailEntity in a dialog for picking, pre-marking those whose
 * taskID appears in currentSelect. initView marks the matches on the entity objects, fills the
 * adapter with the non-null children and wires the cancel and accept buttons. Accepting gathers
 * every child with isSelected true from items and hands the list to consumer, keeping the dialog
 * open with an error toast when none is picked.
 */
package vn.cyretro.task.gso.ui.task.attach.selectchildtask

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.dialog_select_child_task.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon

class DialogSelectChildTask(
    private val taskDetailEntity: TaskDetailEntity?,
    private val currentSelect: ArrayList<TaskDetailEntity>,
    val consumer: ((ArrayList<TaskDetailEntity>) -> Unit)?
) : BaseDialogFragment() {

    private val adapter = MultiTypeAdapter()
    private var items = arrayListOf<TaskDetailEntity?>()

    override fun getLayoutId() = R.layout.dialog_select_child_task

    override fun getLayoutWidth(): Int {
        // Width is screen width minus one avatar_medium dimension; for example, 1080 px minus 120
        // px gives 960 px.
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.avatar_medium)
    }

    @SuppressLint("CheckResult")
    override fun initView(view: View) {
        try {
            // Compares each prior pick against every child by taskID and only sets flags to true,
            // so children not in currentSelect keep whatever isSelected value they already carry.
            if (currentSelect.isNotEmpty()) {
                currentSelect.forEach { item ->
                    taskDetailEntity?.listTaskChild?.forEach {
                        if (item.taskID == it?.taskID) {
                            it?.isSelected  = true
                        }
                    }
                }
            }
            this.items.addAll(taskDetailEntity?.listTaskChild ?: arrayListOf())
            rvData.run {
                layoutManager = LinearLayoutManager(this@DialogSelectChildTask.context)
                this@DialogSelectChildTask.adapter.register(
                    TaskDetailEntity::class.java,
                    ChildTaskSelectInDialogViewHolder(this@DialogSelectChildTask.context!!)
                )
                // The adapter gets the same entity objects held in items, so the accept handler
                // sees selection changes made on them while the dialog is open.
                this@DialogSelectChildTask.adapter.items = this@DialogSelectChildTask.items.filterNotNull()
                adapter = this@DialogSelectChildTask.adapter
            }
            ivCancel.setOnClickListener {
                dismiss()
            }
            btnAccept.setOnClickListener {
                GovCommon.disableView(it)
                val listTaskSelected = arrayListOf<TaskDetailEntity>()
                items.forEach { item ->
                    if (item?.isSelected == true) {
                        listTaskSelected.add(item)
                    }
                }
                if (listTaskSelected.size > 0) {
                    consumer?.invoke(listTaskSelected)
                    dismiss()
                } else {
                    showToastError(getString(R.string.nothing_task_child_select))
                }

            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
