/*
 * Binds activity-log entries of a task into CommentVH rows and gives each row's nested comment
 * adapter the same task id and task entity, then refreshes it. Reply and history clicks from a
 * row's own reply button or from its nested adapter all go to the one OnClickReplyComment
 * listener. taskDetailEntity and onClickReplyComment must be assigned before the first bind.
 */
package vn.cyretro.task.gso.ui.task.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon

/**
Note: Đây là adapter cha của hoạt động bình luận, có chứa adapter comment đầu
 */
class TaskDetailActivityAdapter(
    ctx: Context,
    its: ArrayList<TaskActivityLogEntity>?,
    private val consumer: ((data: TaskActivityLogEntity) -> Unit)?
) :
    ExtRecyclerViewAdapter<TaskActivityLogEntity, CommentVH>(ctx, its) {
    /**
     * Passed to each holder on bind, so a change reaches only rows bound after it unless the
     * adapter is refreshed.
     */
    var isShowAllActivity = false
    var taskDetailId = 0
    /**
     * This is lateinit, so a bind before assignment throws inside the try, leaves the row partly
     * bound and sends the error to GovCommon.handleException.
     */
    lateinit var taskDetailEntity: TaskDetailEntity
    lateinit var onClickReplyComment: OnClickReplyComment

    @SuppressLint("SetTextI18n")
    override fun onBindContentViewHolder(holder: CommentVH, data: TaskActivityLogEntity?, position: Int) {
        try {
            if (data != null) {
                //set list comment in sub adapter
                holder.bindData(data, isShowAllActivity, consumer, taskDetailId, taskDetailEntity)
                // The listener reads onClickReplyComment when tapped, not when bound, so
                // reassigning the field redirects taps on rows already shown.
                holder.itemView.findViewById<TextView>(R.id.tvReply).setOnClickListener {
                    this.onClickReplyComment.onClickReplyComment(data)
                }
                holder.adapter.apply {
                    setTaskDetailId(this@TaskDetailActivityAdapter.taskDetailId)
                    setTaskDetailEntity(this@TaskDetailActivityAdapter.taskDetailEntity)
                    setTaskDetailId(this@TaskDetailActivityAdapter.taskDetailId)
                    setTaskDetailEntity(this@TaskDetailActivityAdapter.taskDetailEntity)
                    // Forces the nested adapter to rebind all its rows so they use the id and
                    // entity just set.
                    notifyDataSetChanged()
                }
                // A new bridge object on every bind forwards both nested callbacks to this
                // adapter's listener.
                holder.adapter.setOnClickReplyComment(object : ParentCommentAdapter.OnClickReplyComment {
                    override fun onClickReplyComment(entity: TaskActivityLogEntity) {
                        onClickReplyComment.onClickReplyComment(entity)
                    }

                    override fun onClickViewHistoryComment(data: TaskActivityLogEntity) {
                        onClickReplyComment.onClickViewHistoryComment(data)
                    }


                })

            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    override fun onCreateContentViewHolder(view: View, viewType: Int): CommentVH {
        return CommentVH(view)
    }

    interface OnClickReplyComment {
        fun onClickReplyComment(data: TaskActivityLogEntity)
        fun onClickViewHistoryComment(data: TaskActivityLogEntity)

    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_activity
    }

}
