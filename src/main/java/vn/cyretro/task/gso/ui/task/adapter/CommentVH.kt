/*
 * Binds one task activity-log entry into a comment row: avatar, title, body text, an attachment
 * strip, quoted parent comments and a relative time. With isShowAllActivity false the row acts as
 * a clickable comment, and with it true the row is a read-only log line where only actionType 26
 * shows a comment body. Attachments are the entity's files minus deleted ones, plus image URLs
 * pulled from commentContent, all held in one TaskDetailFileAdapter rebuilt on every bind. Parent
 * comments go to a fresh ParentCommentAdapter, and clicks on them or on the body reach the same
 * consumer callback.
 */
package vn.cyretro.task.gso.ui.task.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.item_comment.view.*

import vn.cyretro.task.R
import vn.cyretro.task.gso.adapter.TaskDetailFileAdapter
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.FileMimeTypeEnum
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

class CommentVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
    /**
     * Replaced on every bindData call, so its expanded "more" state is reset whenever the holder
     * is rebound.
     */
    lateinit var adapter: ParentCommentAdapter
    /**
     * The click lambda reads this field when a click happens, so it always uses the adapter from
     * the holder's latest bind.
     */
    lateinit var attachAdapter: TaskDetailFileAdapter

    /**
     * consumer receives either this entity or a clicked parent comment entity, and a null consumer
     * makes those clicks do nothing.
     */
    fun bindData(entity: TaskActivityLogEntity, isShowAllActivity: Boolean, consumer: ((entity: TaskActivityLogEntity) -> Unit)?, taskDetailId: Int, taskDetailEntity: TaskDetailEntity
    ) = with(itemView) {
        // Shows a text avatar from the full name in a random colour, then requests the picture for
        // userID.
        avAvatar.setTextAvatar(entity.fullName, GovCommon.getRandomColor(context)).setAvatarFromId(entity.userID)
        if (!isShowAllActivity) {
            tvActivityName.setTypeface(null, Typeface.BOLD)
            // Forwards to the row's own click listener, so tapping the name acts like tapping the
            // row.
            tvActivityName.setOnClickListener { itemView.callOnClick() }
            tvActivityContentComment.setOnClickListener {
                consumer?.invoke(entity)
            }

            this.lnContentRoot.setOnClickListener {
                GovCommon.disableView(it)
                consumer?.invoke(entity)
            }
            // Visibilities are reset here because a recycled holder may still carry GONE from an
            // earlier bind.
            tvReply.visibility = View.VISIBLE
            tvActivityContentComment.visibility = View.VISIBLE
            this.lnContentRoot.visibility = View.VISIBLE
            try {
                val message = entity.commentContent ?: ""
                if (message.isNotEmpty()) {
                    if (GovCommon.hasMention(message)) {
                        GovCommon.buildMention(this.tvActivityContentComment, message, context, null)
                    } else {
                        // HTML is reduced to plain text and double newlines are removed, e.g.
                        // "<p>a</p><p>b</p>" parses to "a\n\nb\n\n" and ends as "ab".
                        tvActivityContentComment.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replace("\n\n", "")
                    }
                } else {
                    tvActivityContentComment.visibility = View.GONE
                    // The content box stays visible when attachments exist even though the text is
                    // empty.
                    if (entity.attachFiles.isNullOrEmpty()) {
                        this.lnContentRoot.visibility = View.GONE
                    }
                }
                tvActivityName.text = entity.fullName
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        } else {
            // Removes any row click listener left over from a comment-mode bind of this recycled
            // holder.
            this.setOnClickListener(null)
            this.tvActivityContentComment.visibility = View.VISIBLE
            this.lnContentRoot.visibility = View.VISIBLE
            try {
                // 26: comment activity
                if (entity.actionType != 26) {
                    // "</br>" is rewritten to "<br>" before parsing, so "a</br>b" renders as two
                    // lines.
                    val data = entity.logText?.replace("</br>", "<br>")?.replace("\n\n", "")
                    try {
                        this.tvActivityName.setTypeface(null, Typeface.NORMAL)
                        tvActivityName.text = HtmlCompat.fromHtml(data ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                    }
                    // Log entries other than comments show only the title line.
                    this.tvActivityContentComment.visibility = View.GONE
                    this.lnContentRoot.visibility = View.GONE
                } else {
                    val comment = entity.mRawDataLog?.comment ?: ""
                    if (comment.isNotEmpty()) {
                        if (GovCommon.hasMention(comment)) {
                            GovCommon.buildMention(this.tvActivityContentComment, comment, context, null)
                        } else {
                            this.tvActivityContentComment.text = HtmlCompat.fromHtml(comment, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replace("\n\n", "")
                        }
                        // Title is the bold author name followed by the localized action text,
                        // e.g. "<b>X</b>" plus that string.
                        val htmlText = "<b>${entity.mRawDataLog?.fullName ?: ""}</b> ${itemView.context.getString(R.string.user_action_comment)}"
                        tvActivityName.setTypeface(null, Typeface.NORMAL)
                        tvActivityName.text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
            this.tvReply.visibility = View.GONE
        }


        this.rcvAttachment.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        this.rcvAttachment.setHasFixedSize(true)


        // A short click opens the full-screen viewer at the clicked file's position in the adapter
        // list, and long clicks are ignored. indexOf returns -1 for a missing model, which the
        // range check rejects.
        attachAdapter = TaskDetailFileAdapter(context, null, false, { model: FileModel?, isLongClick: Boolean ->
            if (!isLongClick) {
                val listFile = attachAdapter.getItems()
                val index = listFile?.indexOf(model) ?: -1
                if (index >= 0 && index < (listFile?.size ?: 0)) {
                    ViewImageFullActivity.start(context, listFile, index, "", true)
                }
            }
        }, null)
        this.rcvAttachment.adapter = attachAdapter
        if (entity.attachFiles.isNullOrEmpty()) {
            this.lnAttachment.visibility = View.GONE
            attachAdapter.setItems(arrayListOf())
            this.tvAttachmentCount.text = ""
        } else {
            this.lnAttachment.visibility = View.VISIBLE
            // Entries whose saved state equals the Delete code are dropped; filterNot builds an
            // ArrayList, so the as? cast yields the filtered list.
            attachAdapter.setItems(entity.attachFiles?.filterNot {
                it?.saveFileObject?.state == ModelSateEnum.Delete.code
            } as? ArrayList<FileModel>)
            this.tvAttachmentCount.text = context.getString(R.string.comment_attachment_count, entity.attachFiles!!.size.toString())
        }


        // Images embedded in the comment HTML are added as attachments
        var pattern: Pattern = Pattern.compile("(<img\\b|(?!^)\\G)[^>]*?\\b(src)=([\"']?)([^\"]*)\\3")
        var matcher: Matcher = pattern.matcher(entity.commentContent ?: "")
        // Each URL becomes an image FileModel appended after the real attachments, and the count
        // is recomputed from the adapter's full list.
        while (matcher.find()) {
            val url = matcher.group(4)
            if (url.isNotEmpty()) {
                val fileModel = FileModel(
                    linkImageComment = url
                )
                fileModel.fileMimeType = FileMimeTypeEnum.IMAGE
                attachAdapter.addItem(fileModel)
                this.lnAttachment.visibility = View.VISIBLE
                Log.e("link", url)
                this.tvAttachmentCount.text = context.getString(R.string.comment_attachment_count, attachAdapter.getItems()?.size.toString())
            }
        }

        this.rcvParentComment.layoutManager = LinearLayoutManager(context)
        this.rcvParentComment.setHasFixedSize(true)
        adapter = ParentCommentAdapter(context = context)
        val listParentComment = entity.listParentComment
        if (!listParentComment.isNullOrEmpty()) {
            adapter.setData(listParentComment)
            this.lnParentComment.visibility = View.VISIBLE
            if (listParentComment.size > 0) {
                // The expand label appears only with two or more parent comments.
                if (listParentComment.size > 1) {
                    this.tvCommentParent.visibility = View.VISIBLE
                } else {
                    this.tvCommentParent.visibility = View.GONE
                }
                this.lnParentComment.visibility = View.VISIBLE
            } else this.lnParentComment.visibility = View.GONE
        } else this.lnParentComment.visibility = View.GONE
        adapter.setOnClickItem(object : ParentCommentAdapter.OnClickItem {
            override fun onClickItem(entity: TaskActivityLogEntity) {
                consumer?.invoke(entity)
            }
        })
        // The number shown is the parent count minus one, e.g. 3 parent comments give 2.
        this.tvCommentParent.text = context.getString(R.string.comment_parent, listParentComment.size - 1)
        this.tvCommentParent.setOnClickListener {
            // Expanding switches the adapter to show all parents and refreshes it in full, and the
            // label then hides until the next bind.
            adapter.setMore(true)
            adapter.notifyDataSetChanged()
            this.tvCommentParent.visibility = View.GONE
        }
        this.rcvParentComment.adapter = adapter
        // Thời gian
        tvActivityTime.text = DateTimeUtil.getTimeAgoLabel(context, if (entity.taskCommentID != null) entity.commentTime else entity.logTime)
    }
}
