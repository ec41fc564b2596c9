/*
 * Draws a half-circle dial whose centre sits on the view's bottom edge. A background arc runs
 * across the top, a progress arc covers a 0..100 share of it, and the AQI text sits in the middle.
 * Each setter stores its value and invalidates, and onDraw derives every size from the current
 * width and height.
 */
package com.oh.app.main.forecast.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** Half-circle AQI dial: background arc, progress arc (0..100 %) and the AQI value in the middle. */
class BeautyForecastAqiHalfCircle(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var bgColor = 0x33FFFFFF
    private var progressColor = Color.GREEN
    private var textColor = Color.WHITE
    private var aqi = ""
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /**
     * Default arguments keep the current colours, so callers can change just one.
     */
    fun setColors(bgColor: Int = this.bgColor, progressColor: Int = this.progressColor, textColor: Int = this.textColor) {
        this.bgColor = bgColor
        this.progressColor = progressColor
        this.textColor = textColor
        invalidate()
    }

    fun setAqi(aqi: String) {
        this.aqi = aqi
        invalidate()
    }

    fun setProgress(progress: Number) {
        // Accepts any Number and clamps it to 0..100, which keeps the sweep within the half
        // circle.
        this.progress = progress.toFloat().coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = width / 14f
        // Limited by both half the width and the full height, less one stroke, so the arc fits
        // either way.
        val r = minOf(width / 2f, height.toFloat()) - stroke
        // The oval is centred on the bottom edge, so only its upper half falls inside the view.
        rect.set(width / 2f - r, height - r, width / 2f + r, height + r)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = bgColor
        canvas.drawArc(rect, 180f, 180f, false, paint)
        paint.color = progressColor
        // Starts at the left (180°) and runs clockwise over the top. For example, progress 50
        // sweeps 90°, up to the top centre.
        canvas.drawArc(rect, 180f, 180f * progress / 100f, false, paint)
        paint.style = Paint.Style.FILL
        paint.color = textColor
        paint.textSize = r / 2
        paint.textAlign = Paint.Align.CENTER
        // Text size r / 2 with its baseline r / 6 above the bottom keeps the value inside the arc.
        canvas.drawText(aqi, width / 2f, height - r / 6, paint)
    }
}
