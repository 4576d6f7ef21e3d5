// Stand-in for MPAndroidChart's PieDataSet (not served by any registry here): the slices of a pie and how they look.
package com.github.mikephil.charting.data

import android.graphics.Color

class PieDataSet(val entries: List<PieEntry>, val label: String) {
    /** One color per slice, reused in turn when there are fewer colors than slices. */
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
    var formLineWidth = 1f
    // Value-line settings are kept as given: this stand-in draws values inside the ring, without lines.
    var valueLinePart1Length = 0.3f
    var valueLinePart2Length = 0.4f
    var valueLineWidth = 1f
    var valueLinePart1OffsetPercentage = 75f
    var isDrawValuesEnabled = true
        private set

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }

    fun getColor(index: Int): Int = colors[index % colors.size]
}
