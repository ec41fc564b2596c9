package com.oh.app.modules.clean.center.clean

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.quarivik.warmweather.core.ScanAnimatorListener
import com.quarivik.warmweather.core.ScanAnimatorUpdateListener

/** A sweeping arc around the centre while scanning. */
class ScanView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface ScanListener {
        fun onScanFinished()
    }

    private var listener: ScanListener? = null
    val scanListener: ScanListener? get() = listener
    var repeating = false
    var progress = 0f
    var scanAngle = 0f
    var clockwise = true
    private var scanned = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f }
    private val rect = RectF()

    val scanAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        addUpdateListener(ScanAnimatorUpdateListener(this@ScanView, 6f))
        addUpdateListener { progress = it.animatedValue as Float }
        addListener(ScanAnimatorListener(this@ScanView))
    }

    /** Setting true starts the repeating sweep; false lets the current pass end, then reports the finish. */
    var scanning = false
        set(value) {
            field = value
            repeating = value
            if (value && !scanAnimator.isRunning) scanAnimator.start()
        }

    fun setScanListener(listener: ScanListener) {
        this.listener = listener
    }

    fun updateState(scanned: Boolean, cleaned: Boolean) {
        this.scanned = scanned
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        rect.set(inset, inset, width - inset, height - inset)
        paint.color = if (scanned) Color.rgb(255, 170, 0) else Color.WHITE
        canvas.drawArc(rect, scanAngle, if (scanning || progress > 0) 90f else 360f, false, paint)
    }
}
