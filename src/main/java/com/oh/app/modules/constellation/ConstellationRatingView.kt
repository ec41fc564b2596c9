package com.oh.app.modules.constellation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Five dots, the first [level] of them filled. */
class ConstellationRatingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var level = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2f }

    fun setLevel(level: Int) {
        this.level = level
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val step = width / 5f
        val r = minOf(step, height.toFloat()) / 2f - 2f
        for (i in 0 until 5) {
            paint.color = if (i < level) Color.rgb(0xFF, 0xC1, 0x07) else Color.LTGRAY
            paint.style = if (i < level) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(step * i + step / 2, height / 2f, r, paint)
        }
    }
}
