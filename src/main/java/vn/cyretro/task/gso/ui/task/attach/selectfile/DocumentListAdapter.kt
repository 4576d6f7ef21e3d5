/*
 * Binds each selectable attached file to a list row. The row shows either a rounded thumbnail
 * loaded with Glide or an icon picked from the mime type, together with the file's name and size.
 * Its remove button passes the row's FileModel to the optional consumer. Rows use the
 * item_attach_file_select layout and plain ExtRecyclerViewHolder instances, and any binding error
 * goes to GovCommon.handleException.
 */
package vn.cyretro.task.gso.ui.task.attach.selectfile

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import kotlinx.android.synthetic.main.item_attach_file_select.view.*

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.task.gso.entity.files.EFileType
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.enums.FileMimeTypeEnum
import vn.cyretro.task.gso.utils.GovCommon

/**
 * consumer receives the bound item when its remove icon is tapped; if it is null, taps do nothing.
 */
class DocumentListAdapter(ctx: Context, its: ArrayList<FileModel>?, private val consumer: ((t: FileModel?) -> Unit)?) :
    ExtRecyclerViewAdapter<FileModel, ExtRecyclerViewHolder>(ctx, its) {

    override fun getLayoutContentId(): Int {
        return R.layout.item_attach_file_select
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ExtRecyclerViewHolder {
        return ExtRecyclerViewHolder(view)
    }

    override fun onBindContentViewHolder(
        holder: ExtRecyclerViewHolder,
        data: FileModel?,
        position: Int
    ) {
        try {
            holder.itemView.run {
                // The listener is set again on every bind, so a recycled row reports its current
                // data rather than an earlier item.
                ivRemoveFileAttach.setOnClickListener {
                    consumer?.invoke(data)
                }

                val fileMimeType = data?.fileMimeType
                // A row counts as an image if its mime type is IMAGE or its fileType code matches
                // IMAGE or CAMERA_IMAGE; anything else gets a type icon.
                if (
                    fileMimeType == FileMimeTypeEnum.IMAGE
                    || data?.fileType == EFileType.IMAGE.code
                    || data?.fileType == EFileType.CAMERA_IMAGE.code
                ) {
                    ivIcon.visibility = View.GONE
                    ivBackground.visibility = View.VISIBLE

                    // The image source is tried in order: the local file, then the in-memory
                    // bitmap, then a download link built from fileId.
                    Glide.with(context)
                        .load(
                            data?.file ?: data?.bitmapImage ?: GovCommon.getLinkDownLoadFile(data?.fileId)
                        )
                        .transform(
                            CenterCrop(),
                            RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                        )
                        .placeholder(R.drawable.animation_loading)
                        .error(R.drawable.ic_error_outline)
                        .into(ivBackground)
                } else {
                    // Any other mime type, including null, gets the generic unknown icon.
                    val src = when (fileMimeType) {
                        FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                        FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                        FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                        FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                        else -> R.drawable.ic_attachment_unknow
                    }

                    ivIcon.setImageResource(src)
                    ivIcon.visibility = View.VISIBLE

                    tvFileName.visibility = View.VISIBLE
                    ivBackground.visibility = View.GONE
                }

                tvFileName.text = data?.fileName ?: ""
                // The size comes from the saved file object if it has one, otherwise from the
                // local file's length, and falls back to 0.
                tvFileSize.text =
                    GovCommon.getFileSize(data?.saveFileObject?.fileSize ?: data?.file?.length() ?: 0L)
            }
        } catch (e: Exception) {
            // Errors are caught here so a bad item does not stop the list from binding.
            GovCommon.handleException(e)
        }
    }
}
