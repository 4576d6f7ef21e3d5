// Stand-in for MPAndroidChart's PieData (not served by any registry here): the data set a PieChart shows.
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet)
