/*
 * Binds the editable sub-task rows shown while a task is being added. Each row has a name field, a
 * due date and an executor avatar. User actions go to the consumer callback with the row's entity,
 * an action kind and the bound position. Typed names are written back into the TaskDetailEntity
 * when the IME done action fires or when the field loses focus. The adapter removes the entity
 * from items itself when delete is pressed in an empty field. The date and avatar taps clear the
 * name field's focus before calling the callback, so a focused field can store its typed name
 * first.
 */
package vn.cyretro.task.gso.ui.main.add.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.item_sub_task_for_add.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.entity.task.TaskBusiness
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.ui.task.SubTaskActionEnum
import vn.cyretro.task.gso.utils.GovCommon

class TaskChildAdapter(
    ctx: Context,
    its: ArrayList<TaskDetailEntity>?,
    private val consumer: ((TaskDetailEntity?,SubTaskActionEnum,Int) -> Unit)?
) :
    ExtRecyclerViewAdapter<TaskDetailEntity, TaskChildAdapter.SubTaskViewHolder>(ctx, its) {

    class SubTaskViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {
        /**
         * Shows or hides the executor and date selection block; the text watcher and the bind step
         * use this to keep the block hidden while the name is blank.
         */
        fun setEnabledExecutor(isEnable: Boolean) {
            if (isEnable) {
                itemView.lnSelectInfoTask.visibility = View.VISIBLE
            } else {
                itemView.lnSelectInfoTask.visibility = View.GONE
            }
        }
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_sub_task_for_add
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): SubTaskViewHolder {
        return SubTaskViewHolder(view)
    }

    override fun onBindContentViewHolder(
        holder: SubTaskViewHolder,
        data: TaskDetailEntity?,
        position: Int
    ) {
        // With itemCount 3, position 2 gives false, so the connector line is hidden on the last
        // row only.
        val isNotLastPosition = position != itemCount - 1

        with(holder.itemView) {
            // Hands the row's EditText to the entity so code holding the entity can reach this
            // field.
            data?.editText = edtSubTaskName
            avAvatar.resetState()
            avAvatar.visibility = View.VISIBLE
            vLine.visibility = if (isNotLastPosition) View.VISIBLE else View.GONE
            // Only the blank case sets visibility here; for a named row the block keeps its
            // current state until the text watcher changes it.
            if(data?.taskName.isNullOrEmpty()){
                holder.setEnabledExecutor(false)
                edtSubTaskName.setText("")
            }else{
                edtSubTaskName.setText(data?.taskName)
            }

            // With no end date the select-date icon replaces the date text, so one of the two is
            // visible and both are tappable.
            if (data?.endDate.isNullOrEmpty()) {
                tvSubTaskDate.visibility = View.GONE
                ivSelectDueDate.visibility = View.VISIBLE
                tvSubTaskDate.text = ""
            } else {
                tvSubTaskDate.visibility = View.VISIBLE
                ivSelectDueDate.visibility = View.GONE
                tvSubTaskDate.text = data?.textEndDate ?: ""
            }

            // Rows without an executor show the selection icon; otherwise the avatar shows the
            // executor's name, a color derived from the executor ID, and the image for that ID.
            if (data == null || data.executorID == null) {
                avAvatar.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_select_implementer
                    )
                )
            } else {
                avAvatar.setTextAvatar(
                    data.executorName,
                    GovCommon.getUserAvatarColor(
                        Member(userID = data.executorID),
                        context
                    )
                ).setAvatarFromId(data.executorID)
            }

            // Capitalizes sentences and keeps autotext off.
            edtSubTaskName.keyListener =
                TextKeyListener.getInstance(
                    false,
                    TextKeyListener.Capitalize.SENTENCES
                )
            edtSubTaskName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    // The text is trimmed, so a name of only spaces counts as empty and hides the
                    // executor block.
                    val text = s.toString().trim()

                    if (text.isNotEmpty()) {
                        holder.setEnabledExecutor(true)
                    } else {
                        holder.setEnabledExecutor(false)

                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
            // The done action is always consumed. The name is saved and ACTION_IME_DONE is sent
            // only when the trimmed text is non-empty.
            edtSubTaskName.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val text = edtSubTaskName.text.toString().trim()
                    if (text.isNotEmpty()) {
                        data?.taskName = text
                        consumer?.invoke(
                            data,
                            SubTaskActionEnum.ACTION_IME_DONE,
                            position
                        )
                    }

                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            // Thiết lập OnKeyListener cho EditText
            edtSubTaskName.setOnKeyListener { _, keyCode, _ ->
                if (edtSubTaskName.text.isNullOrEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                    // This runs when delete is pressed in an empty field. The entity is found by
                    // equality, removed, and the whole list is redrawn. DELETE_TASK then carries
                    // the position captured at bind time, which can differ from currentIndex if
                    // rows moved.
                    val currentIndex = items?.indexOf(data) ?: -1
                    if (currentIndex != -1) {
                        items?.removeAt(currentIndex)
                        notifyDataSetChanged()
                        consumer?.invoke(
                            data,
                            SubTaskActionEnum.DELETE_TASK,
                            position
                        )
                    }
                    // The key is consumed on an empty field even when the entity was not found in
                    // items.
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }

            // Losing focus saves the trimmed name silently, with no callback. Blank text leaves
            // the previous taskName unchanged.
            edtSubTaskName.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && edtSubTaskName.isFocusable) {
                    val text = edtSubTaskName.text.toString().trim()
                    if (text.isNotEmpty()&&data!=null) {
                       data.taskName = text

                    }
                }
            }
            // The icon and the date text both send CHOOSE_DUE_DATE, so either one opens date
            // selection.
            ivSelectDueDate.setOnClickListener {
                edtSubTaskName.clearFocus()
                consumer?.invoke(
                    data,
                    SubTaskActionEnum.CHOOSE_DUE_DATE,
                    position
                )
            }
            tvSubTaskDate.setOnClickListener {
                edtSubTaskName.clearFocus()
                consumer?.invoke(
                    data,
                    SubTaskActionEnum.CHOOSE_DUE_DATE,
                    position
                )
            }

            // Clearing focus first lets the focus listener store the typed name before
            // CHOOSE_IMPLEMENTER is sent.
            avAvatar.setOnClickListener {
                edtSubTaskName.clearFocus()
                consumer?.invoke(
                    data,
                    SubTaskActionEnum.CHOOSE_IMPLEMENTER,
                    position
                )
            }
            // Runs last, after tvSubTaskDate has its final text and visibility for this row.
            TaskBusiness.setTextTimeColor(context, null, tvSubTaskDate, data, true, null)
        }
    }



}
