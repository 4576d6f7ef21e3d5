package vn.cyretro.task.gso.ui.main.add.adapter

import android.content.Context
import kotlinx.android.synthetic.main.item_task_detail_choose_background.view.*
import vn.cyretro.task.gso.adapter.TaskDetailFileAdapter
import vn.cyretro.task.gso.entity.ViewHolder
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Danh sách file đính kèm đã chọn khi thêm công việc: vẽ như TaskDetailFileAdapter, luôn có nút xoá
 * @param onPreviewImage bấm vào file để xem
 * @param onDelete sau khi xoá file khỏi danh sách
 */
class FileChooserAdapter(
    ctx: Context,
    its: ArrayList<FileModel>? = null,
    onPreviewImage: ((FileModel?) -> Unit)? = null,
    private val onDelete: ((FileModel?) -> Unit)? = null
) : TaskDetailFileAdapter(ctx, its, true, { item, isDelete -> if (!isDelete) onPreviewImage?.invoke(item) }) {

    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        super.onBindContentViewHolder(holder, data, position)
        holder.itemView.ivDelete.setOnClickListener {
            GovCommon.disableView(it)
            data?.let { file -> removeItem(file) }
            onDelete?.invoke(data)
        }
    }
}
