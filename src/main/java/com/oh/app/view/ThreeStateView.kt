/*
 * Draws a square box whose look follows an integer state set from outside: state 1 is a grey
 * outline, and any other value is a blue filled square, with a white tick added for 0 and a white
 * dash for 2.
 */
package com.oh.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Tri-state check box: 0 all selected, 1 none, 2 some. */
class ThreeStateView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var state = 1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    /**
     * Any integer is accepted, and a value other than 0, 1 or 2 draws the blue square with no
     * mark; invalidate schedules the redraw.
     */
    fun setState(state: Int) {
        this.state = state
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        paint.color = if (state == 1) Color.GRAY else Color.rgb(0x2F, 0x80, 0xED)
        paint.style = if (state == 1) Paint.Style.STROKE else Paint.Style.FILL
        // The 2-pixel inset keeps the 4-pixel stroke, which is centred on the edge, inside the
        // view bounds.
        canvas.drawRect(2f, 2f, w - 2f, h - 2f, paint)
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        when (state) {
            0 -> {
                canvas.drawLine(w * 0.25f, h * 0.5f, w * 0.45f, h * 0.7f, paint)
                canvas.drawLine(w * 0.45f, h * 0.7f, w * 0.75f, h * 0.3f, paint)
            }
            2 -> canvas.drawLine(w * 0.25f, h * 0.5f, w * 0.75f, h * 0.5f, paint)
        }
    }
}
