package vn.cyretro.task.gso.customview.recyclerviews

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.task.R

/**
 * Khoảng cách ngang giữa các file trong danh sách file đính kèm
 * */
class HorizSpaceLayoutDecorationForFileList(context: Context) : RecyclerView.ItemDecoration() {
    private val space = context.resources.getDimensionPixelSize(R.dimen.dimen_8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // không cách sau file cuối
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.right = space
        }
    }
}
