/*
 * Binds one report row into a multitype RecyclerView adapter, showing the per-status task counts
 * either as a list card or as a donut pie chart. onCreateViewHolder inflates the row and hands the
 * click consumer to Holder. onBindViewHolder calls Holder.bindData and then wires the click
 * listeners. Each list region reports a TaskStatusEnum to the consumer, and each legend entry
 * highlights one slice. Holder keeps the chart's five slices in a fixed order, 0 to 4, and the
 * legend listeners depend on that same order. The entity's isShowChart flag is the state shared
 * between a toggle tap and the next rebind.
 */
package vn.cyretro.task.gso.viewholder.report

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.report.EOrderBy
import vn.cyretro.task.gso.entity.report.ReportEntity
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.utils.GovCommon

/**
 * consumer receives the bound entity and the status of the region that was tapped; when it is
 * null, the list taps do nothing.
 */
class ReportRowViewHolder(
    val consumer: ((entity: ReportEntity, status: TaskStatusEnum) -> Unit)? = null
) : ItemViewBinder<ReportEntity, ReportRowViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: ReportEntity)  {
        // Listeners are set again on every bind because recycled views keep the old lambdas, which
        // capture the previous item.
        try {
            holder.bindData(item)
            /**
             * Chuyển đổi biều đồ
             */
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSwitchChart).setOnClickListener {
                // Flipping the flag alone changes nothing on screen; notifyItemChanged makes the
                // adapter rebind this position, and bindData then swaps the visible card and the
                // toggle icon.
                item.isShowChart = !item.isShowChart!!
                adapter.notifyItemChanged(getPosition(holder))
            }
            /**
             * Xử lý click một chỗ
             */
            holder.itemView.findViewById<RelativeLayout>(R.id.rlInComplete).setOnClickListener {
                // Each RelativeLayout maps to one status, and rlTotal maps to ALL, so the consumer
                // can filter by the region tapped.
                consumer?.invoke(item, TaskStatusEnum.UN_FINISH)
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.rlInCompleteLater).setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.UN_FINISH_EXPIRED)
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.rlNotComplete).setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.NOT_FINISH)
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.rlComplete).setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.FINISHED)
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.rlCompletedLater).setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.FINISH_EXPIRED)
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.rlTotal).setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.ALL)
            }
            /**
             * Xử lý highlight giá trị trên biểu đồ
             */
            holder.itemView.findViewById<LinearLayout>(R.id.lnInComplete).setOnClickListener {
                // Slice indexes 0 to 4 follow the order in which setPieChartData adds its entries:
                // in-complete, in-complete late, not completed, complete, completion late.
                holder.itemView.findViewById<PieChart>(R.id.pieChart).highlightValue(0f, 0)
                // Elvis binds tighter than ==, so a null count counts as zero. When the chosen
                // status has no tasks, the center text is reset to the plain overall total.
                if (item.inComplete ?: 0 == 0) {
                    holder.itemView.findViewById<PieChart>(R.id.pieChart).centerText = holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
                }
            }
            holder.itemView.findViewById<LinearLayout>(R.id.lnInCompleteLater).setOnClickListener {
                holder.itemView.findViewById<PieChart>(R.id.pieChart).highlightValue(1f, 0)
                if (item.inCompleteLate ?: 0 == 0) {
                    holder.itemView.findViewById<PieChart>(R.id.pieChart).centerText = holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
                }
            }
            holder.itemView.findViewById<LinearLayout>(R.id.lnNotComplete).setOnClickListener {
                holder.itemView.findViewById<PieChart>(R.id.pieChart).highlightValue(2f, 0)
                if (item.notCompleted ?: 0 == 0) {
                    holder.itemView.findViewById<PieChart>(R.id.pieChart).centerText = holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
                }
            }
            holder.itemView.findViewById<LinearLayout>(R.id.lnCompleted).setOnClickListener {
                holder.itemView.findViewById<PieChart>(R.id.pieChart).highlightValue(3f, 0)
                if (item.complete ?: 0 == 0) {
                    holder.itemView.findViewById<PieChart>(R.id.pieChart).centerText = holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
                }
            }
            holder.itemView.findViewById<LinearLayout>(R.id.lnCompletedLater).setOnClickListener {
                holder.itemView.findViewById<PieChart>(R.id.pieChart).highlightValue(4f, 0)
                if (item.completionLate ?: 0 == 0) {
                    holder.itemView.findViewById<PieChart>(R.id.pieChart).centerText = holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
                }
            }
        } catch (e: Exception) {
            // A failure here is passed to handleException and not rethrown, so the row may be left
            // partly bound.
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view =
            inflater.inflate(R.layout.item_report_row_task, parent, false)
        // The Holder gets the same consumer instance that was passed to this binder.
        return Holder(view, consumer)
    }

    /**
     * Holder owns the chart setup and the center-text builder, which the binder's listeners call
     * from outside.
     */
    @Suppress("DEPRECATION")
    class Holder(itemView: View, val consumer: ((entity: ReportEntity, status: TaskStatusEnum) -> Unit)? = null) : RecyclerView.ViewHolder(itemView) {
        /**
         * Sets a hole radius of 80 percent, which makes the chart a thin ring with room for the
         * center text. It also turns off rotation, the description and the legend.
         */
        private fun initPieChart(pieChart: PieChart) {
            pieChart.isRotationEnabled = false
            pieChart.description.isEnabled = false
            pieChart.holeRadius = 80F
            pieChart.legend.isEnabled = false
            pieChart.setTransparentCircleRadius(0F)

        }
        private fun setPieChartData(pieChart: PieChart, entity: ReportEntity, context: Context) {
            // Clearing first drops the data left over from the last item this recycled view
            // showed.
            pieChart.clear()
            val colorPieList: ArrayList<Int> = ArrayList()
            val entryList: ArrayList<PieEntry> = ArrayList()
            // The colors are matched to the entries by position, so these five colors must stay in
            // the same order as the five entries below.
            colorPieList.add(ContextCompat.getColor(context, R.color.colorNotDone)) //chưa hoàn thành
            colorPieList.add(ContextCompat.getColor(context, R.color.colorNotDoneLater)) //chưa hoàn thành
            colorPieList.add(ContextCompat.getColor(context, R.color.colorFail)) //thất bại
            colorPieList.add(ContextCompat.getColor(context, R.color.colorDone)) //hoàn thành
            colorPieList.add(ContextCompat.getColor(context, R.color.colorDoneLater)) //hoàn thành

            // A null count becomes a zero-value slice, so the chart always has exactly five
            // entries and the highlight indexes stay valid.
            entryList.add(PieEntry(entity.inComplete?.toFloat() ?: 0f))
            entryList.add(PieEntry(entity.inCompleteLate?.toFloat() ?: 0f))
            entryList.add(PieEntry(entity.notCompleted?.toFloat() ?: 0f))
            entryList.add(PieEntry(entity.complete?.toFloat() ?: 0f))
            entryList.add(PieEntry(entity.completionLate?.toFloat() ?: 0f))
            val pieDataSet = PieDataSet(entryList, "")
            pieDataSet.formLineWidth = 5F
            // Value and entry labels are both turned off, so the numbers appear only in the text
            // views and in the center text.
            pieDataSet.setDrawValues(false)
            pieDataSet.colors = colorPieList
            pieDataSet.valueLinePart1Length = 0.4F
            pieDataSet.valueLinePart2Length = 0.4F
            pieDataSet.valueLineWidth = 2f
            pieDataSet.valueLinePart1OffsetPercentage = 80f
            val pieData = PieData(pieDataSet)
            pieChart.data = pieData
            pieChart.setDrawEntryLabels(false)
            // Called without totalChart, so the center shows only the total and the task label,
            // with no percentage.
            pieChart.centerText = setCenterDesc(context, entity.total ?: 0)
            // The listener receives this holder and the total so it can rebuild the center text
            // when a slice is selected.
            pieChart.setOnChartValueSelectedListener(ReportPieChartValueSelectedListener(pieChart, this, context, entity, entity.total ?: 0))
            // Makes the chart recompute from the new data before it draws.
            pieChart.notifyDataSetChanged()
        }

        /**
         * Bind data item
         */
        fun bindData(item: ReportEntity) {
            try {
                // initPieChart runs on every bind. It only sets fixed properties, so repeating it
                // is harmless.
                val pieChart = itemView.findViewById<PieChart>(R.id.pieChart)
                initPieChart(pieChart)
                itemView.findViewById<AppCompatTextView>(R.id.tvCountNotDone).text = item.inComplete.toString()
                itemView.findViewById<AppCompatTextView>(R.id.tvNotDoneLater).text = item.inCompleteLate.toString()
                itemView.findViewById<AppCompatTextView>(R.id.tvFail).text = item.notCompleted.toString()
                itemView.findViewById<AppCompatTextView>(R.id.tvDone).text = item.complete.toString()
                itemView.findViewById<AppCompatTextView>(R.id.tvDoneLater).text = item.completionLate.toString()
                itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = item.name
                // A null total is shown as 0.
                itemView.findViewById<AppCompatTextView>(R.id.tvTotal).text = (item.total ?: 0).toString()
                // Picks the user icon only when orderBy equals EOrderBy.USER.value; any other
                // value shows the unit icon.
                itemView.findViewById<AppCompatImageView>(R.id.ivIconTitle).setImageResource(if (item.orderBy == EOrderBy.USER.value) R.drawable.ic_baocao_nguoidung else R.drawable.ic_baocao_donvi)
                // The chart card and the list card are never shown together. A null isShowChart
                // counts as false, which shows the list.
                itemView.findViewById<FrameLayout>(R.id.cardChart).visibility = if (item.isShowChart == true) View.VISIBLE else View.GONE
                itemView.findViewById<CardView>(R.id.cardRow).visibility = if (item.isShowChart == true) View.GONE else View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.ivSwitchChart).setImageResource(if (item.isShowChart == true) R.drawable.ic_baocao_list else R.drawable.ic_baocao_bieudo)

                // The chart is filled even while it is hidden, so toggling to it needs only a
                // rebind.
                setPieChartData(itemView.findViewById(R.id.pieChart), item, itemView.context)

                // The empty placeholder shows only when total is exactly 0; a null total fails the
                // check, so the placeholder stays hidden.
                itemView.findViewById<RelativeLayout>(R.id.rlEmptyChart).visibility = if (item.total == 0 )View.VISIBLE else View.GONE
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }


        /**
         * Mô tả view
         */
        fun setCenterDesc(context: Context, total: Int, totalChart: Int? = null): SpannableStringBuilder? {
            // The builder is created outside the try, so on failure the caller gets whatever was
            // appended up to that point instead of null.
            val spanTxt = SpannableStringBuilder()
            try {
                // The total is drawn bold, in dark blue, at 1.5 times the normal size, so it
                // stands out above the smaller gray label.
                val totalTxt = SpannableString(total.toString())
                totalTxt.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    totalTxt.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                totalTxt.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.textBlueDark)),
                    0, totalTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                totalTxt.setSpan(RelativeSizeSpan(1.5f), 0, totalTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val title = SpannableString(context.getString(R.string.task))
                title.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.textGray)),
                    0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                title.setSpan(
                    RelativeSizeSpan(1.2f),
                    0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spanTxt.append(totalTxt).append("\n")
                // A null totalChart gives two lines, the number and the label. Otherwise a third
                // line adds the share of totalChart that total makes up.
                when (totalChart == null) {
                    true -> {
                        spanTxt.append(title)
                    }
                    else -> {
                        spanTxt.append(title).append("\n")
                        // Float division and toInt truncate the result: total 1 of totalChart 3
                        // gives 33.33, shown as "33%"; 3 of 12 gives "25%".
                        val percent = (total.toFloat()/totalChart.toFloat() * 100).toInt().toString().plus("%")
                        val percentTxt = SpannableString(percent)
                        percentTxt.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.textGray)),
                            0, percentTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // The percentage is drawn in gray at 1.3 times the normal size, between
                        // the total's 1.5 and the label's 1.2.
                        percentTxt.setSpan(
                            RelativeSizeSpan(1.3f),
                            0, percentTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spanTxt.append(percentTxt)
                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
            return spanTxt
        }
    }
}
