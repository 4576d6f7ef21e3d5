/*
 * Binds each sub-task row on a task detail screen, showing its status icon, name field, due date
 * and executor avatar. Every user action is passed to the optional consumer callback, together
 * with the row's entity, a SubTaskActionEnum naming the action, and the bound position. A row
 * whose entity has no name gets an editable text field. Once the entity has a name, the field
 * becomes read-only and taps open the item instead. Pressing delete in an empty field removes the
 * entity locally through removeItem.
 */
package vn.cyretro.task.gso.ui.task

import android.content.Context
import android.text.method.TextKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.item_task_detail_sub_task.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.task.gso.entity.ViewHolder
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

/**
 * The consumer may be null. In that case every tap, IME and focus event is ignored, and only the
 * delete-key removal still acts.
 */
class TaskDetailChildTaskAdapter(ctx: Context, its: ArrayList<TaskDetailEntity>?, private val consumer: ((entityChild: TaskDetailEntity?, type: SubTaskActionEnum, position: Int) -> Unit)?) : ExtRecyclerViewAdapter<TaskDetailEntity, ViewHolder>(ctx, its) {

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_sub_task
    }

    override fun onBindContentViewHolder(holder: ViewHolder, entityChild: TaskDetailEntity?, position: Int) {
        holder.itemView.run {
            /**
             * thêm edittext
             */
            entityChild?.editText = edtSubTaskName
            avAvatar.resetState()
            // The divider is hidden only under the last row. For example, with 3 items only
            // position 2 hides it.
            vLine.visibility = if(position == itemCount - 1) GONE else VISIBLE
            /**
             * xử lý status của subtask
             */
            when(entityChild?.status) {
                TaskStatusEnum.DONE.codeInt -> {
                    /**
                     * đã hoàn thành
                     */
                    ivCheck.setImageResource(R.drawable.ic_done_green)
                    lnSendTask.visibility = GONE
                }
                TaskStatusEnum.NEW.codeInt -> {
                    /**
                     * mới
                     */
                    ivCheck.setImageResource(R.drawable.progress_status)
                    lnSendTask.visibility = VISIBLE
                }
                else -> {
                    ivCheck.setImageResource(R.drawable.progress_status)
                    lnSendTask.visibility = GONE
                }
            }
            /**
             * xử lý status của subtask
             */
            ivCheck.setOnClickListener {
                // Taps on a finished sub-task are ignored. A null entity is not DONE, so it still
                // forwards, with a null entity.
                if(entityChild?.status != TaskStatusEnum.DONE.codeInt)
                    consumer?.invoke(entityChild, SubTaskActionEnum.CHANGE_STATUS, position)
            }

            /**
             * xử lý tên công việc
             */
            if(entityChild?.taskName.isNullOrEmpty()) {
                edtSubTaskName.setText("")
                avAvatar.visibility = GONE
                edtSubTaskName.keyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES)
                edtSubTaskName.isFocusable = true
            } else {
                /**
                 * đã có tên rồi => không còn listener
                 * có avatar
                 */
                avAvatar.visibility = VISIBLE
                edtSubTaskName.setText(entityChild?.taskName)
                edtSubTaskName.keyListener = null
                edtSubTaskName.isFocusable = false
            }


            // Only named entries forward this tap. On an unnamed entry the tap just lets the user
            // type.
            edtSubTaskName.setOnClickListener {
                val strTaskName = entityChild?.taskName
                if(entityChild != null && !strTaskName.isNullOrEmpty()) {
                    consumer?.invoke(entityChild, SubTaskActionEnum.CLICK_ITEM, position)
                }
            }

            // clearFocus runs before the callback, so the focus listener below can report
            // ACTION_LOST_FOCUS before ACTION_IME_DONE. Returning false leaves the default IME
            // handling in place.
            edtSubTaskName.setOnEditorActionListener { v, actionId, event ->
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    edtSubTaskName.clearFocus()
                    consumer?.invoke(entityChild, SubTaskActionEnum.ACTION_IME_DONE, position)
                }
                false
            }

            // The name is saved only while the field is editable, so named rows are never
            // overwritten. Input is trimmed first, and blank input such as "  " is dropped with no
            // callback.
            edtSubTaskName.setOnFocusChangeListener { view, hasFocus ->
                if(!hasFocus) {
                    if(edtSubTaskName.isFocusable) {
                        val strUserInput = edtSubTaskName.text.toString().trim()
                        if (strUserInput.isNotEmpty()) {
                            entityChild?.taskName = strUserInput
                            consumer?.invoke(entityChild, SubTaskActionEnum.ACTION_LOST_FOCUS, position)
                        }
                    }
                }
            }


            /**
             * hiển thị ngày công việc
             */
            if(entityChild?.endDate.isNullOrEmpty()) {
                tvSubTaskDate.visibility = View.GONE
                ivSelectDueDate.visibility = if(!edtSubTaskName.isFocusable) VISIBLE else GONE
                tvSubTaskDate.text = ""
            } else {
                tvSubTaskDate.visibility = VISIBLE
                ivSelectDueDate.visibility = GONE
                // The flag is accepted as either true or 1. With that flag the end date shows as
                // "dd/MM HH:mm", and otherwise as "dd/MM".
                if(entityChild?.isSelectEndTime == true || entityChild?.isSelectEndTime == 1) {
                    tvSubTaskDate.text = DateTimeUtil.convertDateTime(entityChild?.endDate ?: "", "dd/MM HH:mm")
                } else {
                    tvSubTaskDate.text = DateTimeUtil.convertDateTime(entityChild?.endDate ?: "", "dd/MM")
                }
            }

            // The key is checked on an already empty field, so the first deletes only erase text.
            // Returning false lets the field still receive the key.
            edtSubTaskName.setOnKeyListener { v, keyCode, event ->
                /**
                 * xử lý sự kiện ấn xóa trên bàn phím
                 */
                if(keyCode == KeyEvent.KEYCODE_DEL) {
                    var strContent = edtSubTaskName.text
                    if(strContent.isNullOrEmpty()) {
                        removeItem(entityChild)
                        if(context is BaseActivity<*>){
                            KeyboardUtils.hideSoftKeyboard(context as BaseActivity<*>)
                        }
                    }
                }
                false
            }

            /**
             * hiển thị người thực hiện công việc
             */
            if(entityChild?.executorID == null) {
                avAvatar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_select_implementer))
            } else {
                avAvatar.setTextAvatar(entityChild.executorName, GovCommon.getUserAvatarColor(Member(userID = entityChild.executorID), context))
                    .setAvatarFromId(entityChild.executorID)

            }


            // Unlike the name field, the whole row forwards CLICK_ITEM whether or not the entry
            // has a name.
            holder.itemView.setOnClickListener {
                consumer?.invoke(entityChild, SubTaskActionEnum.CLICK_ITEM, position)
            }
            // The picker icon and the shown date both request CHOOSE_DUE_DATE, so either one opens
            // the same chooser.
            ivSelectDueDate.setOnClickListener {
                consumer?.invoke(entityChild, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
            }

            tvSubTaskDate.setOnClickListener {
                consumer?.invoke(entityChild, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
            }

            avAvatar.setOnClickListener {
                consumer?.invoke(entityChild, SubTaskActionEnum.CHOOSE_IMPLEMENTER, position)
            }

            lnSendTask.setOnClickListener {
                consumer?.invoke(entityChild, SubTaskActionEnum.SEND_TASK, position)
            }
        }
    }


    /**
     * The inflated layout comes from getLayoutContentId and is wrapped in a plain ViewHolder.
     */
    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }
}
