/*
 * Holds the chart parts the y-axis renderer reads: a content rectangle, a value-to-pixel matrix,
 * an axis, limit lines, shared paints and dp and text-size helpers. ChartTransformer reads
 * ChartViewPort.contentRect only when prepareMatrixValuePx runs, so the rectangle must be set
 * first, and again whenever the view is resized. After that, pointValuesToPixel and
 * getPixelForValues turn axis values into canvas coordinates. The renderer then draws ChartYAxis
 * entries, grid lines and limit lines with the paints of AxisRendererBase.
 */
package com.quarivik.warmweather.core

import android.content.res.Resources
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import java.text.DecimalFormat

// Own bases of YAxisRenderer.java, after the chart library's AxisRenderer, ViewPortHandler, Transformer,
// MPPointD, YAxis, LimitLine and Utils, with the field names the copy uses.

/** The chart's content rectangle (px). */
class ChartViewPort {
    /**
     * Empty (all zero) until the chart sets its bounds; the transformer copies nothing, so later
     * changes count only at the next prepareMatrixValuePx.
     */
    @JvmField val contentRect = RectF()
}

class ChartPoint(@JvmField val x: Double, @JvmField val y: Double)

/** Maps values to pixels of the viewport's content rectangle; y grows upward. */
class ChartTransformer(private val viewPort: ChartViewPort) {
    private val valueToPx = Matrix()

    /** Value range shown in the content rectangle, as the library's prepareMatrixValuePx. */
    fun prepareMatrixValuePx(xMin: Float, deltaX: Float, yMin: Float, deltaY: Float) {
        val rect = viewPort.contentRect
        // Resetting first keeps repeated calls from stacking on the previous mapping.
        valueToPx.reset()
        valueToPx.postTranslate(-xMin, -yMin)
        // deltaX and deltaY must be non-zero. The negative y scale flips the axis so larger values
        // sit higher. Example: rect 10..210 by 0..100, xMin 0, deltaX 10, yMin 0, deltaY 50: value
        // (5, 25) becomes (5, 25), then (100, -50), then after the next translate (110, 50).
        valueToPx.postScale(rect.width() / deltaX, -rect.height() / deltaY)
        // Moves value minimum to the rectangle's left and bottom edge, so y = yMin lands on
        // rect.bottom.
        valueToPx.postTranslate(rect.left, rect.bottom)
    }

    /** Maps x,y pairs in place. */
    fun pointValuesToPixel(pts: FloatArray) = valueToPx.mapPoints(pts)

    /**
     * Allocates a new array and point on each call; pointValuesToPixel maps a batch in one array.
     */
    fun getPixelForValues(x: Float, y: Float): ChartPoint {
        val pts = floatArrayOf(x, y)
        pointValuesToPixel(pts)
        return ChartPoint(pts[0].toDouble(), pts[1].toDouble())
    }
}

class ChartLimitLine(@JvmField var limit: Float) {
    @JvmField var enabled = true
    @JvmField var lineColor = Color.rgb(237, 91, 91)
    @JvmField var lineWidth = ChartUtils.convertDpToPixel(2f)
}

/** A vertical value axis: its tick values (entries) and how labels, lines and limit lines look. */
class ChartYAxis {
    enum class Side { LEFT, RIGHT }

    enum class LabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    @JvmField var enabled = true
    @JvmField var entries = FloatArray(0)
    @JvmField var entryCount = 0
    @JvmField var drawLabels = true
    @JvmField var drawFirstLabel = true
    @JvmField var drawLastLabel = true
    @JvmField var drawAxisLine = true
    @JvmField var drawGridLines = true
    @JvmField var drawZeroLine = false
    @JvmField var typeface: Typeface? = null
    @JvmField var textSize = ChartUtils.convertDpToPixel(10f)
    @JvmField var textColor = Color.BLACK
    @JvmField var xOffset = ChartUtils.convertDpToPixel(5f)
    @JvmField var yOffset = 0f
    @JvmField var side = Side.LEFT
    @JvmField var labelPosition = LabelPosition.OUTSIDE_CHART
    @JvmField var axisLineColor = Color.GRAY
    @JvmField var axisLineWidth = 1f
    @JvmField var gridColor = Color.GRAY
    @JvmField var gridLineWidth = 1f
    @JvmField var gridDashEffect: DashPathEffect? = null
    @JvmField var zeroLineColor = Color.GRAY
    @JvmField var zeroLineWidth = 1f
    @JvmField var limitLines: MutableList<ChartLimitLine> = ArrayList()
    @JvmField var labelFormat = DecimalFormat("0.#")

    /**
     * Bounds by entries.size, not entryCount; an out-of-range index gives "". With "0.#", 12.34
     * shows as "12.3" and 5.0 as "5".
     */
    fun getFormattedLabel(index: Int): String = if (index in 0 until entries.size) labelFormat.format(entries[index]) else ""
}

open class AxisRendererBase(@JvmField val viewPort: ChartViewPort?, @JvmField val transformer: ChartTransformer, @JvmField val axis: ChartYAxis) {
    @JvmField val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val axisLinePaint = Paint().apply { color = Color.BLACK; strokeWidth = 1f; style = Paint.Style.STROKE }
    /**
     * Alpha 90 of 255 makes grid lines faint.
     */
    @JvmField val gridPaint = Paint().apply { color = Color.GRAY; strokeWidth = 1f; style = Paint.Style.STROKE; alpha = 90 }
    @JvmField val limitLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
}

object ChartUtils {
    /**
     * Uses the system density, not a particular context's; at density 3, 10dp gives 30px.
     */
    @JvmStatic
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    /**
     * Height of the text's tight bounds for this paint, so it depends on the glyphs in text.
     */
    @JvmStatic
    fun calcTextHeight(paint: Paint, text: String): Int = Rect().also { paint.getTextBounds(text, 0, text.length, it) }.height()
}
