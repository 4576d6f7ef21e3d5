// Stand-in for MPAndroidChart's ComponentBase (not served by any registry here): the on/off switch of a chart's description or legend.
package com.github.mikephil.charting.components

/** The stand-in PieChart draws neither a description nor a legend (the app shows its own), so only the switch is kept. */
class ComponentBase {
    var isEnabled = true
}
