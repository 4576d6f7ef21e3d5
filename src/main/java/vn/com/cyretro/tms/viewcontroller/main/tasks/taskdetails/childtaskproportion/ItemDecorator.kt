package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Khe ngăn giữa các ô của thanh tỷ trọng
 * */
@Suppress("UNUSED_PARAMETER")
class ItemDecorator(context: Context) : RecyclerView.ItemDecoration() {
    // ProportionAdapter đã trừ 2px ở chiều rộng mỗi ô cho khe này
    private val space = 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // không ngăn sau ô cuối
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.right = space
        }
    }
}
