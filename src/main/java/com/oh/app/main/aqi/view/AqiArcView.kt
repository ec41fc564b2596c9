/*
 * Draws an AQI gauge as a 270° arc starting at the lower left. A faint full-length track sits
 * underneath, and a second arc covers the share of 0..500 in the level colour. setValue clamps the
 * value and requests a redraw.
 */
package com.oh.app.main.aqi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.quarivik.warmweather.core.AqiUtils

/** 270° AQI gauge over 0..500, the filled part in the level colour. */
class AqiArcView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var value = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val rect = RectF()

    fun setValue(value: Int) {
        // Values outside 0..500 are clamped, so the arc never sweeps past the track.
        this.value = value.coerceIn(0, 500)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = width / 16f
        paint.strokeWidth = stroke
        // The stroke width is taken off the square side, so the round-capped stroke stays inside
        // the view.
        val size = minOf(width, height) - stroke
        rect.set((width - size) / 2f, (height - size) / 2f, (width + size) / 2f, (height + size) / 2f)
        paint.color = 0x33FFFFFF
        canvas.drawArc(rect, 135f, 270f, false, paint)
        paint.color = AqiUtils.getLevelColor(value.toString())
        // Example: a value of 250 sweeps 270 × 250 / 500 = 135°, half the track.
        canvas.drawArc(rect, 135f, 270f * value / 500f, false, paint)
    }
}
