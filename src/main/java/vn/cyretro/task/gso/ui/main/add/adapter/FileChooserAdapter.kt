package vn.cyretro.task.gso.ui.main.add.adapter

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

/**
 * Danh sách file đính kèm đã chọn khi thêm công việc
 * @param onPreviewImage bấm vào file để xem
 * @param onDelete sau khi xoá file khỏi danh sách
 */
class FileChooserAdapter(
    ctx: Context,
    its: ArrayList<FileModel>? = null,
    private val onPreviewImage: ((FileModel?) -> Unit)? = null,
    private val onDelete: ((FileModel?) -> Unit)? = null
) : ExtRecyclerViewAdapter<FileModel, ViewHolder>(ctx, its) {

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_choose_background
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        try {
            holder.itemView.rlItem.setOnClickListener {
                GovCommon.disableView(it)
                onPreviewImage?.invoke(data)
            }
            holder.itemView.ivDelete.visibility = View.VISIBLE
            holder.itemView.ivDelete.setOnClickListener {
                GovCommon.disableView(it)
                data?.let { file -> removeItem(file) }
                onDelete?.invoke(data)
            }
            if (data?.fileType == EFileType.IMAGE.code || data?.fileType == EFileType.CAMERA_IMAGE.code) {
                // file ảnh thì hiển thị ảnh thu nhỏ
                holder.itemView.ivIcon.visibility = View.GONE
                holder.itemView.tvFileName.visibility = View.GONE
                holder.itemView.ivBackground.visibility = View.VISIBLE

                Glide.with(holder.itemView.context)
                    .load(data?.file ?: data?.bitmapImage)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                        )
                    )
                    .placeholder(R.drawable.animation_loading)
                    .error(R.drawable.ic_error_outline)
                    .into(holder.itemView.ivBackground)
            } else {
                // file tài liệu thì hiển thị icon theo loại file và tên file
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

                holder.itemView.tvFileName.text = data?.fileName ?: ""
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
