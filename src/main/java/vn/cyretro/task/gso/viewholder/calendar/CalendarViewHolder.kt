/*
 * Binds CalendarEntity items into RecyclerView rows through the MultiType ItemViewBinder contract.
 * onCreateViewHolder inflates item_calendar, and Holder caches its views. onBindViewHolder then
 * switches each row between the add block and the content block based on item.isAddItem. Clicks go
 * to ItemListener, onClickAdd for the add row and onClick(item) for content rows, each after
 * GovCommon.disableView. The time range and attachment icon come from the private helpers, which
 * read only the item and mContext.
 */
package vn.cyretro.task.gso.viewholder.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.calendar.CalendarEntity
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Dòng lịch công tác; dòng đầu là nút thêm lịch khi có quyền thêm
 */
class CalendarViewHolder(
    private val mContext: Context,
    private val itemListener: ItemListener
) : ItemViewBinder<CalendarEntity, CalendarViewHolder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_calendar, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, item: CalendarEntity) {
        try {
            // Rows are recycled, so each branch sets the visibility of both blocks; otherwise a
            // former add row reused for content would keep showing the add block.
            if (item.isAddItem) {
                holder.lnAdd.visibility = View.VISIBLE
                holder.lnContent.visibility = View.GONE
                holder.lnAdd.setOnClickListener {
                    GovCommon.disableView(it)
                    itemListener.onClickAdd()
                }
            } else {
                holder.lnAdd.visibility = View.GONE
                holder.lnContent.visibility = View.VISIBLE
                holder.tvTitle.text = item.title
                // With both dates present this shows "start - end"; a null or empty date gives an
                // empty side, so a missing fromDate shows " - end".
                holder.tvTime.text = String.format(
                    "%s - %s",
                    getTimeDisplay(item.fromDate),
                    getTimeDisplay(item.toDate)
                )
                displayFileType(item, holder)
                holder.lnContent.setOnClickListener {
                    GovCommon.disableView(it)
                    itemListener.onClick(item)
                }
            }
        } catch (e: Exception) {
            // Any exception while binding goes to GovCommon.handleException, so the row may stay
            // partly bound instead of crashing the list.
            GovCommon.handleException(e)
        }
    }

    /**
     * Hiển thị ngày của lịch
     */
    private fun getTimeDisplay(date: String?): String {
        // A null or empty date returns "" without being parsed.
        return if (date.isNullOrEmpty()) {
            ""
        } else {
            DateTimeUtil.getTimeDisplay(mContext, DateTimeUtil.getDateFromString(date).toDate(), false)
        }
    }

    /**
     * Hiển thị icon theo loại file đính kèm
     */
    private fun displayFileType(item: CalendarEntity, holder: Holder) {
        // Lowercased so "Plan.DOCX" still matches ".doc". Because contains is used, "x.docx" and
        // "x.xlsx" also match. Any other name, including images, gets the pdf icon.
        val fileName = item.attachmentName?.lowercase()
        if (fileName.isNullOrEmpty()) {
            holder.ivFile.visibility = View.GONE
        } else {
            holder.ivFile.visibility = View.VISIBLE
            holder.ivFile.setImageResource(
                when {
                    fileName.contains(".doc") -> R.drawable.ic_attachment_doc
                    fileName.contains(".xls") -> R.drawable.ic_attachment_exel
                    else -> R.drawable.ic_attachment_pdf
                }
            )
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lnAdd = itemView.findViewById<LinearLayout>(R.id.lnAdd)
        val lnContent = itemView.findViewById<LinearLayout>(R.id.lnContent)
        val ivFile = itemView.findViewById<AppCompatImageView>(R.id.ivFile)
        val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tvTitle)
        val tvTime = itemView.findViewById<AppCompatTextView>(R.id.tvTime)
    }

    /**
     * Implemented by whoever builds this binder; the binder holds it for its whole life.
     */
    interface ItemListener {
        fun onClick(item: CalendarEntity)
        fun onClickAdd()
    }
}
