package com.oh.app.modules.clean.center.clean

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The round centre button: it breathes, and its word follows the state (scan / clean / done). */
class CenterView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    interface BreathListener {
        fun onBreath()
    }

    interface ActionListener {
        fun onAction()
    }

    private var breathListener: BreathListener? = null
    private var quietBreath = false
    private var scanning = false
    private val breathAnimator = ValueAnimator.ofFloat(1f, 1.08f, 1f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            val scale = if (quietBreath) 1f else it.animatedValue as Float
            scaleX = scale
            scaleY = scale
        }
        addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: android.animation.Animator) {
                breathListener?.onBreath()
            }
        })
    }

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 20f
        text = "扫描"
    }

    fun setBreathListener(listener: BreathListener) {
        breathListener = listener
    }

    fun setActionListener(listener: ActionListener) {
        setOnClickListener { if (!scanning) listener.onAction() }
    }

    fun updateState(scanned: Boolean, cleaned: Boolean) {
        text = when {
            scanned -> "清理"
            cleaned -> "完成"
            else -> "扫描"
        }
        setBackgroundColor(if (scanned) Color.rgb(255, 140, 0) else Color.rgb(46, 134, 222))
    }

    fun setQuietBreath(quiet: Boolean) {
        quietBreath = quiet
        if (quiet) text = "已清理"
    }

    fun setScanning(scanning: Boolean) {
        this.scanning = scanning
        if (scanning) text = "扫描中"
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        breathAnimator.start()
    }

    override fun onDetachedFromWindow() {
        breathAnimator.cancel()
        super.onDetachedFromWindow()
    }
}
