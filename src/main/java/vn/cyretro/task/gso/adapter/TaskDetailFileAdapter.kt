/*
 * Binds each FileModel into one list row that shows either a rounded, center-cropped image
 * thumbnail or a type icon with the file name. A row counts as an image first by its fileType code
 * and then by an image MIME type. For the MIME-type case, a non-empty linkImageComment is loaded
 * instead of the local file or a download link built from fileId. Taps and the delete button both
 * report to one consumer, with a flag telling them apart, while long presses go to an optional
 * second consumer. The delete button's visibility follows isShowDelete, which is set at
 * construction.
 */
package vn.cyretro.task.gso.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlinx.android.synthetic.main.item_task_detail_choose_background.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.task.gso.entity.ViewHolder
import vn.cyretro.task.gso.entity.files.EFileType
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.enums.FileMimeTypeEnum
import vn.cyretro.task.gso.utils.GovCommon

open class TaskDetailFileAdapter(
    ctx: Context, its: ArrayList<FileModel>?,
    private var isShowDelete: Boolean,
    private val consumer: ((FileModel?, isDelete: Boolean) -> Unit)?,
    private val consumerLongClick: ((FileModel?) -> Unit)? = null
) :
    ExtRecyclerViewAdapter<FileModel, ViewHolder>(ctx, its) {

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_choose_background
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        // Returning true consumes the long press, so the click listener does not also fire for the
        // same gesture.
        holder.itemView.rlItem.setOnLongClickListener {
            consumerLongClick?.invoke(data)
            true
        }
        holder.itemView.rlItem.setOnClickListener {
            consumer?.invoke(data, false)
        }
        // The view is passed to GovCommon.disableView before the consumer is told to delete, so
        // the consumer receives the same data with isDelete true.
        holder.itemView.ivDelete.setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(data, true)
        }
        // Visibility is set on every bind because holders are reused, so a row that was bound
        // earlier keeps no stale delete state.
        if (isShowDelete) {
            holder.itemView.ivDelete.visibility = View.VISIBLE
        } else {
            holder.itemView.ivDelete.visibility = View.GONE
        }
        // For camera or gallery images the file takes priority, then bitmapImage. If both are
        // null, Glide receives a null model and shows the error drawable.
        if (data?.fileType == EFileType.IMAGE.code || data?.fileType == EFileType.CAMERA_IMAGE.code) {
            holder.itemView.ivIcon.visibility = View.GONE
            holder.itemView.tvFileName.visibility = View.GONE

            // Each branch sets all three views explicitly, so a recycled holder never shows both a
            // thumbnail and an icon.
            holder.itemView.ivBackground.visibility = View.VISIBLE

            Glide.with(holder.itemView.context).load(
                if (data.file != null) data.file
                else data.bitmapImage ?: data.file
            ).transform(
                CenterCrop(),
                RoundedCorners(
                    holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                )
            ).placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_foreground)
                .into(holder.itemView.ivBackground)
        } else if (data?.fileMimeType == FileMimeTypeEnum.IMAGE) {
            holder.itemView.ivIcon.visibility = View.GONE
            holder.itemView.tvFileName.visibility = View.GONE

            holder.itemView.ivBackground.visibility = View.VISIBLE

            // An empty or null linkImageComment falls back to the local file, or to the server
            // link from fileId when no file is present.
            if (data.linkImageComment.isNullOrEmpty()) {
                Glide.with(holder.itemView.context).load(
                    if (data.file != null) data.file
                    else GovCommon.getLinkDownLoadFile(data.fileId)
                ).transform(
                    CenterCrop(),
                    RoundedCorners(
                        holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                    )
                ).placeholder(R.drawable.animation_loading)
                    .error(R.drawable.ic_error_outline)
                    .into(holder.itemView.ivBackground)
            } else {
                Glide.with(holder.itemView.context).load(data.linkImageComment)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                        )
                    ).placeholder(R.drawable.animation_loading)
                    .error(R.drawable.ic_error_outline)
                    .into(holder.itemView.ivBackground)
            }

        } else {
            // Any MIME type not listed here, including a null data item, gets the unknown-type
            // icon.
            val drawable = when (data?.fileMimeType) {
                FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                else -> R.drawable.ic_attachment_unknow
            }
            holder.itemView.ivIcon.setImageResource(drawable)
            holder.itemView.ivIcon.visibility = View.VISIBLE
            holder.itemView.tvFileName.visibility = View.VISIBLE

            holder.itemView.ivBackground.visibility = View.GONE

            // A null item or name yields empty text, so a recycled row never keeps the previous
            // file name.
            holder.itemView.tvFileName.text = data?.fileName ?: ""
        }
    }

}
