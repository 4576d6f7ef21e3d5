/*
 * Handles selection on a report pie chart. Selecting a slice rewrites the chart's center text for
 * that slice's value and passes the entity, with a task status picked by slice index, to the
 * holder's optional consumer. Clearing the selection restores the center text using the total
 * given at construction.
 */
package vn.cyretro.task.gso.viewholder.report

import android.content.Context

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import vn.cyretro.task.gso.entity.report.ReportEntity
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.utils.GovCommon

class ReportPieChartValueSelectedListener(
    val pieChart: PieChart,
    val holder: ReportRowViewHolder.Holder,
    val context: Context,
    val entity: ReportEntity,
    val total: Int
) : OnChartValueSelectedListener {
    override fun onValueSelected(entry: Entry, highlight: Highlight) {
        try {
            // The slice value is truncated to Int, so 3.7f becomes 3. It is paired with
            // entity.total, while onNothingSelected uses the constructor's total.
            pieChart.centerText = holder.setCenterDesc(context, entry.y.toInt(), entity.total)
            // The slice index selects the task status to show
            when (highlight.x) {
                0f -> {
                    holder.consumer?.invoke(entity, TaskStatusEnum.UN_FINISH)
                }
                1f -> {
                    holder.consumer?.invoke(entity, TaskStatusEnum.UN_FINISH_EXPIRED)
                }
                2f -> {
                    holder.consumer?.invoke(entity, TaskStatusEnum.NOT_FINISH)
                }
                3f -> {
                    holder.consumer?.invoke(entity, TaskStatusEnum.FINISHED)
                }
                // Any index other than 0 to 4 reaches the empty else branch, so only the center
                // text changes. A null consumer also makes every branch a no-op.
                4f -> {
                    holder.consumer?.invoke(entity, TaskStatusEnum.FINISH_EXPIRED)
                }
                else -> {
                }
            }
        } catch (ex: NumberFormatException) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Called when the highlight is cleared. It shows the center text without a selected value.
     */
    override fun onNothingSelected() {
        pieChart.centerText = holder.setCenterDesc(context, total)
    }
}
