// Stand-in for MPAndroidChart's PieEntry (not served by any registry here): the value of one pie slice.
package com.github.mikephil.charting.data

class PieEntry(value: Float) : Entry(value)
