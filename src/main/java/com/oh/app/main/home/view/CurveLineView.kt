/*
 * Draws one point of a temperature curve: a circle at the height of currentValue, the value as a
 * label, and optional line segments toward lastValue and nextValue. temp2Y maps values to y inside
 * a band between topY and bottomY, and that band is scaled by the range from setRange.
 * setTextPosition also moves the band so the label fits above or below the point. Every setter
 * calls invalidate, and draw reads the stored fields together with the width from onSizeChanged.
 */
package com.oh.app.main.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.quarivik.warmweather.core.CrashGuard
import com.oh.app.R

class CurveLineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Both stay 0 until setRange runs, so temp2Y returns the band midpoint for every value.
     */
    private var maxValue = 0
    private var minValue = 0

    private var centerX = 0f

    private var drawLeftLine = true

    private var currentValue = 15

    private var drawRightLine = true

    private var viewWidth = 0

    // 最大值对应的纵坐标
    private var topY = 15

    // 最小值对应的纵坐标
    private var bottomY = 55

    private var currentY = 0f

    var leftColor = Color.WHITE

    var rightColor = Color.WHITE

    private var lastValue = 10

    private var nextValue = 10

    private var path = Path()

    private var paint = Paint()

    var textColor = Color.WHITE

    private val dashEffect = DashPathEffect(floatArrayOf(5.0f, 10.0f), 1f)

    private var solidCircle = false

    private var textPosition = 0

    /**
     * curveTextColor defaults to white. A failure to read it also leaves white, unless
     * CrashGuard.rethrowErrors is set.
     */
    init {
        try {
            val value = context.theme.obtainStyledAttributes(attrs, R.styleable.CurveLineView, 0, 0)
            textColor = value.getColor(R.styleable.CurveLineView_curveTextColor, Color.WHITE)
            value.recycle()
        } catch (e: Throwable) {
            textColor = Color.WHITE
            if (CrashGuard.rethrowErrors) {
                throw e
            }
        }

        try {
            val resources = context.resources
            // 12dp is converted to pixels for the current display density.
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
            // A font that fails to load leaves the default typeface, unless CrashGuard rethrows.
            paint.typeface = Typeface.createFromAsset(context.assets, "fonts/DINPro-Medium.otf")
        } catch (t: Throwable) {
            if (CrashGuard.rethrowErrors) {
                throw t
            }
        }
    }

    fun setRange(max: Int, min: Int) {
        maxValue = max
        minValue = min
        invalidate()
    }

    /**
     * Maps a temperature linearly from bottomY (min) to topY (max). With topY 20, bottomY 50, max
     * 30 and min 10, a temperature of 20 gives 50 - 30/20*10 = 35. An empty range (max equal to
     * min, or no range set yet) puts every value midway between the two.
     */
    private fun temp2Y(temp: Int): Float {
        if (maxValue == minValue) return (topY + bottomY) / 2f
        return bottomY - 1f * (bottomY - topY) / (maxValue - minValue) * (temp - minValue)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // viewWidth comes only from onSizeChanged, so before the first layout centerX is 0.
        centerX = (viewWidth / 2f)
        currentY = temp2Y(currentValue)

        if (drawLeftLine) {
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            paint.color = leftColor
            paint.strokeWidth = 3f
            paint.pathEffect = null
            path.reset()
            // Lines span a slot one width wide on each side. With width 100, centerX is 50, the
            // left segment runs from x -45 to 45, and the right one runs from 55 to 145. This
            // reaches the centre of a same-width slot beyond each edge, stopping 5px short.
            path.moveTo(-centerX + 5, temp2Y(lastValue))
            path.lineTo(centerX - 5, currentY)

            canvas.drawPath(path, paint)
        }

        if (drawRightLine) {
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            paint.color = rightColor
            paint.strokeWidth = 3f
            paint.pathEffect = null
            path.reset()
            path.moveTo(centerX + 5, currentY)
            path.lineTo(viewWidth + centerX - 5, temp2Y(nextValue))

            canvas.drawPath(path, paint)
        }

        paint.pathEffect = null
        // The stroked outline below is always drawn, so a solid point is a fill with an outline on
        // top, both in rightColor. paint is reused across draws, so with both lines off the
        // outline keeps the strokeWidth left by the previous pass, which is 0 after the text step.
        if (solidCircle) {
            paint.color = rightColor
            paint.style = Paint.Style.FILL
            canvas.drawCircle(centerX, currentY, 6f, paint)
        }
        paint.color = rightColor
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(centerX, currentY, 6f, paint)

        paint.color = textColor
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER

        val fontMetrics = paint.fontMetrics
        canvas.drawText(
                "$currentValue°",
                viewWidth / 2f,
                if (textPosition == 0) {
                    currentY - fontMetrics.bottom * 2
                } else {
                    currentY + paint.textSize + fontMetrics.bottom
                },
                paint
        )
    }

    fun setColor(color: Int) {
        leftColor = color
        rightColor = color
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
    }

    // 设置当前点的数值
    fun setCurrentValue(value: Int) {
        currentValue = value
        invalidate()
    }

    fun setDrawLeftLine(draw: Boolean) {
        drawLeftLine = draw
        invalidate()
    }

    fun setDrawRightLine(draw: Boolean) {
        drawRightLine = draw
        invalidate()
    }

    fun setLastValue(value: Int) {
        lastValue = value
        invalidate()
    }

    fun setNextValue(value: Int) {
        nextValue = value
        invalidate()
    }

    fun setSolidCircle(solid: Boolean) {
        solidCircle = solid
        invalidate()
    }

    /**
     * Position 0 uses the band 60 to 90, leaving room above for the label; any other value uses 20
     * to 50. With max 30 and min 10, a temperature of 30 lands at y 60 in the first band and at y
     * 20 in the second.
     */
    fun setTextPosition(position: Int) {
        textPosition = position
        when (textPosition) {
            0 -> {
                topY = 60
                bottomY = 90
            }
            else -> {
                topY = 20
                bottomY = 50
            }
        }
        invalidate()
    }
}
