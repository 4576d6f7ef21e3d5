package vn.cyretro.task.gso.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder chung cho BaseListAdapter
 * @param T kiểu dữ liệu của một dòng
 * */
abstract class BaseListViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        findViewByID(itemView)
    }

    /**
     * tìm các view của dòng
     * */
    abstract fun findViewByID(itemView: View)

    /**
     * gán dữ liệu cho dòng
     * */
    abstract fun binData(entity: T, position: Int)
}
