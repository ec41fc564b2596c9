package com.oh.app.modules.clean.center.clean

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.quarivik.warmweather.core.RippleAnimatorListener

/** Rings that spread out from the centre and fade. */
class RippleView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var animatingCount = 0
    private val ripples = ArrayList<ValueAnimator>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f; color = Color.WHITE }

    fun startRipple() {
        animatingCount += 1
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000)
        animator.addUpdateListener { invalidate() }
        animator.addListener(RippleAnimatorListener(this))
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                ripples.remove(animator)
            }
        })
        ripples.add(animator)
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        val maxRadius = minOf(width, height) / 2f
        for (ripple in ripples) {
            val fraction = ripple.animatedValue as Float
            paint.alpha = ((1 - fraction) * 255).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * (0.5f + fraction / 2), paint)
        }
    }
}
