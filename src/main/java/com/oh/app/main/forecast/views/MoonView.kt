package com.oh.app.main.forecast.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import java.util.Date
import kotlin.math.abs
import kotlin.math.cos

/** Draws the moon's lit part for a date (age from a known new moon, synodic month 29.53 days). */
class MoonView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var age = 0.0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val rect = RectF()

    fun setDate(date: Date) {
        val days = (date.time - NEW_MOON_MS) / 86_400_000.0
        age = ((days % SYNODIC) + SYNODIC) % SYNODIC
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        paint.color = 0x33FFFFFF
        canvas.drawCircle(cx, cy, r, paint)
        val phase = age / SYNODIC                        // 0 new, 0.5 full
        val waxing = phase < 0.5
        val terminator = (r * cos(2 * Math.PI * phase)).toFloat()  // r at new, -r at full
        path.reset()
        // Lit limb: right half while waxing, left half while waning
        rect.set(cx - r, cy - r, cx + r, cy + r)
        path.arcTo(rect, -90f, if (waxing) 180f else -180f)
        rect.set(cx - abs(terminator), cy - r, cx + abs(terminator), cy + r)
        val bulgeOut = terminator < 0   // gibbous: terminator bulges to the dark side
        path.arcTo(rect, 90f, if (waxing == bulgeOut) 180f else -180f)
        path.close()
        paint.color = Color.WHITE
        canvas.drawPath(path, paint)
    }

    private companion object {
        const val SYNODIC = 29.530588853
        const val NEW_MOON_MS = 947_182_440_000L  // 2000-01-06 18:14 UTC
    }
}
