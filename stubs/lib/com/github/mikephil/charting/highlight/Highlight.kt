// Stand-in for MPAndroidChart's Highlight (not served by any registry here): which slice (x) of which data set is selected.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val dataSetIndex: Int)
