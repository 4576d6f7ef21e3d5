/*
 * Shows the replies under one comment, either collapsed to a single row or expanded to all of
 * them. The setters only store the data, mode, task and click listeners and do not notify, so the
 * caller must refresh the adapter after changing them. Each row shows an avatar, the name, comment
 * text with mentions or HTML, a relative time and a horizontal list of attachments that opens a
 * full-screen viewer. Taps on the row, the reply label and the time go to the two listener
 * interfaces.
 */
package vn.cyretro.task.gso.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.task.R
import vn.cyretro.task.gso.adapter.TaskDetailFileAdapter
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Adapter các bình luận trả lời của một bình luận gốc.
 * Mặc định chỉ hiện trả lời mới nhất, setMore(true) hiện tất cả
 */
class ParentCommentAdapter(private val context: Context) : RecyclerView.Adapter<ParentCommentAdapter.Holder>() {
    private var items: List<TaskActivityLogEntity> = arrayListOf()
    private var isMore = false
    private var taskDetailId = 0
    private var taskDetailEntity: TaskDetailEntity? = null
    private var onClickItem: OnClickItem? = null
    private var onClickReplyComment: OnClickReplyComment? = null

    fun setData(data: List<TaskActivityLogEntity>) {
        items = data
    }

    fun setMore(isMore: Boolean) {
        this.isMore = isMore
    }

    fun setTaskDetailId(taskDetailId: Int) {
        this.taskDetailId = taskDetailId
    }

    fun setTaskDetailEntity(taskDetailEntity: TaskDetailEntity) {
        this.taskDetailEntity = taskDetailEntity
    }

    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    fun setOnClickReplyComment(onClickReplyComment: OnClickReplyComment) {
        this.onClickReplyComment = onClickReplyComment
    }

    override fun getItemCount(): Int {
        // Collapsed mode shows at most one row, so 0 replies give 0 rows and 5 replies give 1.
        return if (isMore) items.size else minOf(items.size, 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_parent_comment, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // In collapsed mode the single row binds the last reply, for example index 4 of 5. Any
        // exception while binding goes to the shared handler instead of crashing the list.
        try {
            // khi thu gọn chỉ hiện trả lời cuối cùng
            val entity = items[if (isMore) position else items.size - 1]
            holder.bindData(entity)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avAvatar: AvatarView = itemView.findViewById(R.id.avAvatar)
        private val tvActivityName: TextView = itemView.findViewById(R.id.tvActivityName)
        private val tvActivityContentComment: TextView = itemView.findViewById(R.id.tvActivityContentComment)
        private val tvActivityTime: TextView = itemView.findViewById(R.id.tvActivityTime)
        private val tvReply: TextView = itemView.findViewById(R.id.tvReply)
        private val rcvAttachment: RecyclerView = itemView.findViewById(R.id.rcvAttachment)

        fun bindData(entity: TaskActivityLogEntity) {
            // The text avatar uses the name and a color from getRandomColor, then an avatar is
            // also loaded by user ID.
            avAvatar.setTextAvatar(entity.fullName, GovCommon.getRandomColor(context)).setAvatarFromId(entity.userID)
            tvActivityName.text = entity.fullName
            val message = entity.commentContent ?: ""
            if (GovCommon.hasMention(message)) {
                GovCommon.buildMention(tvActivityContentComment, message, context, null)
            } else {
                // The HTML is reduced to plain text and every double newline is removed, so
                // "a\n\nb" shows as "ab".
                tvActivityContentComment.text =
                    HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replace("\n\n", "")
            }
            // Empty content hides the text view, and a null comment counts as empty.
            tvActivityContentComment.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
            tvActivityTime.text = DateTimeUtil.getTimeAgoLabel(context, entity.commentTime)

            // File đính kèm của trả lời (bỏ file đã xóa), mở xem toàn màn hình
            val files = entity.attachFiles?.filterNot {
                // Attachments whose save record is in the Delete state are dropped, and a null
                // attachment list becomes an empty one.
                it.saveFileObject?.state == ModelSateEnum.Delete.code
            }?.toCollection(ArrayList()) ?: arrayListOf()
            rcvAttachment.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
            rcvAttachment.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // A tap opens the full-screen viewer at the file's index in this filtered list. The
            // task is passed as JSON, or as an empty string when no task is set.
            rcvAttachment.adapter = TaskDetailFileAdapter(context, files, false, { model: FileModel?, _: Boolean ->
                val index = files.indexOf(model)
                if (index >= 0) {
                    ViewImageFullActivity.start(
                        context, files, index,
                        taskDetailEntity?.let { GovCommon.convertObjectToJson(it) } ?: "", true
                    )
                }
            })

            itemView.setOnClickListener {
                GovCommon.disableView(it)
                onClickItem?.onClickItem(entity)
            }
            // Tapping the comment text acts like tapping the whole row.
            tvActivityContentComment.setOnClickListener { itemView.performClick() }
            tvReply.setOnClickListener {
                GovCommon.disableView(it)
                onClickReplyComment?.onClickReplyComment(entity)
            }
            // Tapping the time opens the comment's history through the reply listener.
            tvActivityTime.setOnClickListener {
                GovCommon.disableView(it)
                onClickReplyComment?.onClickViewHistoryComment(entity)
            }
        }
    }

    interface OnClickItem {
        fun onClickItem(entity: TaskActivityLogEntity)
    }

    /**
     * One listener handles both the reply tap and the view-history tap.
     */
    interface OnClickReplyComment {
        fun onClickReplyComment(entity: TaskActivityLogEntity)
        fun onClickViewHistoryComment(data: TaskActivityLogEntity)
    }
}
