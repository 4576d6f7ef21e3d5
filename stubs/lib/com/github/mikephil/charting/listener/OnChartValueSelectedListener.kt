// Stand-in for MPAndroidChart's OnChartValueSelectedListener (not served by any registry here): told when a slice is selected or deselected.
package com.github.mikephil.charting.listener

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

interface OnChartValueSelectedListener {
    fun onValueSelected(entry: Entry, highlight: Highlight)

    fun onNothingSelected()
}
