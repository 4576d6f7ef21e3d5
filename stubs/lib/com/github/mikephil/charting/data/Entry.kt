// Stand-in for MPAndroidChart's Entry (not served by any registry here): one value of a chart.
package com.github.mikephil.charting.data

open class Entry(val y: Float)
