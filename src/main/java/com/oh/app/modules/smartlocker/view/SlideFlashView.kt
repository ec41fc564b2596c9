package com.oh.app.modules.smartlocker.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import androidx.appcompat.widget.AppCompatTextView
import com.quarivik.warmweather.core.SlideFlashAnimatorListener

/** "Slide to unlock" text with a light band sweeping across it while flashing. */
class SlideFlashView(context: Context) : AppCompatTextView(context) {
    var isFlashing = false
    private val shaderMatrix = Matrix()
    val flashAnimator: ValueAnimator = ValueAnimator.ofFloat(-1f, 2f).apply {
        duration = 1500
        addUpdateListener {
            shaderMatrix.setTranslate(width * (it.animatedValue as Float), 0f)
            paint.shader?.setLocalMatrix(shaderMatrix)
            invalidate()
        }
        addListener(SlideFlashAnimatorListener(this@SlideFlashView))
    }

    init {
        text = "滑动解锁"
        textSize = 18f
        setTextColor(Color.GRAY)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        paint.shader = LinearGradient(0f, 0f, w / 3f, 0f, intArrayOf(Color.GRAY, Color.WHITE, Color.GRAY), null, Shader.TileMode.CLAMP)
    }

    fun startFlash() {
        isFlashing = true
        flashAnimator.start()
    }

    fun stopFlash() {
        isFlashing = false
        flashAnimator.cancel()
    }
}
