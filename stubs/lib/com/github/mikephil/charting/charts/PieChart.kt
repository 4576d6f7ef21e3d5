// Stand-in for MPAndroidChart's PieChart (not served by any registry here): draws the slices of its data as a ring on a Canvas, selects a slice on tap.
package com.github.mikephil.charting.charts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.ComponentBase
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sqrt

class PieChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** The slices start at the top and go clockwise; this stand-in never rotates them. */
    var isRotationEnabled = true
    val description = ComponentBase()
    val legend = ComponentBase()
    /** Radius of the hole in the middle, in percent of the pie radius. */
    var holeRadius = 50f
        set(value) {
            field = value
            invalidate()
        }
    var centerText: CharSequence? = null
        set(value) {
            field = value
            invalidate()
        }
    var data: PieData? = null
        set(value) {
            field = value
            highlighted = null
            invalidate()
        }

    private var transparentCircleRadius = 55f
    /** Entries carry no labels in this stand-in, so there is nothing to draw either way. */
    private var drawEntryLabels = true
    private var listener: OnChartValueSelectedListener? = null
    private var highlighted: Int? = null

    private val slicePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 12f * resources.displayMetrics.scaledDensity
    }
    private val oval = RectF()

    fun setTransparentCircleRadius(percent: Float) {
        transparentCircleRadius = percent
        invalidate()
    }

    fun setDrawEntryLabels(enabled: Boolean) {
        drawEntryLabels = enabled
    }

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener) {
        this.listener = listener
    }

    fun clear() {
        data = null
    }

    fun notifyDataSetChanged() {
        invalidate()
    }

    /** Selects slice [x] of data set [dataSetIndex] (or nothing, when out of range) and tells the listener. */
    fun highlightValue(x: Float, dataSetIndex: Int) {
        val entries = data?.dataSet?.entries
        val index = x.toInt()
        if (entries == null || index !in entries.indices) {
            highlighted = null
            listener?.onNothingSelected()
        } else {
            highlighted = index
            listener?.onValueSelected(entries[index], Highlight(x, dataSetIndex))
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val shift = min(width, height) * 0.05f
        val radius = pieRadius()
        if (radius <= 0f) return
        val dataSet = data?.dataSet
        val total = dataSet?.entries?.sumOf { it.y.toDouble() }?.toFloat() ?: 0f
        if (dataSet != null && total > 0f) {
            var angle = 270f
            dataSet.entries.forEachIndexed { i, entry ->
                val sweep = entry.y / total * 360f
                val r = if (i == highlighted) radius + shift else radius
                oval.set(cx - r, cy - r, cx + r, cy + r)
                slicePaint.color = dataSet.getColor(i)
                canvas.drawArc(oval, angle, sweep, true, slicePaint)
                if (dataSet.isDrawValuesEnabled && entry.y > 0f) {
                    val mid = Math.toRadians((angle + sweep / 2f).toDouble())
                    val at = radius * (1f + holeRadius / 100f) / 2f
                    canvas.drawText(
                        entry.y.toInt().toString(),
                        cx + at * Math.cos(mid).toFloat(), cy + at * Math.sin(mid).toFloat(), textPaint
                    )
                }
                angle += sweep
            }
        }
        if (transparentCircleRadius > holeRadius) {
            holePaint.alpha = 100
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, holePaint)
        }
        holePaint.alpha = 255
        val hole = radius * holeRadius / 100f
        canvas.drawCircle(cx, cy, hole, holePaint)
        drawCenterText(canvas, cx, cy, hole)
    }

    @Suppress("DEPRECATION")
    private fun drawCenterText(canvas: Canvas, cx: Float, cy: Float, hole: Float) {
        val text = centerText ?: return
        val textWidth = (hole * 2f * 0.8f).toInt()
        if (textWidth <= 0) return
        val layout = StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
        canvas.save()
        canvas.translate(cx - textWidth / 2f, cy - layout.height / 2f)
        layout.draw(canvas)
        canvas.restore()
    }

    /** A tap on a slice selects it; a tap on the selected slice, the hole or outside deselects. */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val index = sliceAt(event.x, event.y)
            if (index == null || index == highlighted) {
                highlighted = null
                listener?.onNothingSelected()
                invalidate()
            } else {
                highlightValue(index.toFloat(), 0)
            }
            performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /** Leaves room around the pie for the selected slice, which is drawn bigger. */
    private fun pieRadius(): Float = min(width, height) * 0.45f

    private fun sliceAt(x: Float, y: Float): Int? {
        val entries = data?.dataSet?.entries ?: return null
        val total = entries.sumOf { it.y.toDouble() }.toFloat()
        val radius = pieRadius()
        val dx = x - width / 2f
        val dy = y - height / 2f
        val distance = sqrt(dx * dx + dy * dy)
        if (total <= 0f || distance > radius || distance < radius * holeRadius / 100f) return null
        // Angle measured clockwise from the top, where the first slice starts
        val angle = (Math.toDegrees(atan2(dy, dx).toDouble()).toFloat() + 450f) % 360f
        var end = 0f
        entries.forEachIndexed { i, entry ->
            end += entry.y / total * 360f
            if (angle < end) return i
        }
        return null
    }
}
