package com.oh.app.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/** Vertical background gradient: blue normally, orange when junk was found. */
class GradientView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val normal = intArrayOf(0xFF2F80ED.toInt(), 0xFF56CCF2.toInt())
    private val alert = intArrayOf(0xFFF2994A.toInt(), 0xFFF2C94C.toInt())
    private val colors = normal.copyOf()
    private val paint = Paint()
    private var animator: ValueAnimator? = null

    /** [warning] selects the orange colours; [animated] fades to them instead of switching. */
    fun updateState(warning: Boolean, animated: Boolean) {
        val from = colors.copyOf()
        val to = if (warning) alert else normal
        animator?.cancel()
        if (!animated) {
            to.copyInto(colors)
            invalidate()
            return
        }
        val evaluator = ArgbEvaluator()
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
            addUpdateListener {
                for (i in colors.indices) colors[i] = evaluator.evaluate(it.animatedFraction, from[i], to[i]) as Int
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), colors[0], colors[1], Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
