package com.quarivik.warmweather.core

import android.animation.ArgbEvaluator
import android.graphics.Paint

abstract class IndicatorDrawer(var options: ShadowStyle) : Indicator {
    var indicatorWidth: Float = 0f
    var indicatorHeight: Float = 0f
    var paint: Paint = Paint().apply { isAntiAlias = true }
    val position: IndicatorPosition = IndicatorPosition()
    var argbEvaluator: ArgbEvaluator? = null

    init {
        val colorValue: Int = options.getBackgroundColor()
        // The evaluator is created only for background color values 4 and 5; otherwise it stays
        // null.
        if (colorValue == 4 || colorValue == 5) {
            argbEvaluator = ArgbEvaluator()
        }
    }

    /**
     * Sets indicatorWidth and indicatorHeight first, and computeHeight reads them. Width and
     * height are swapped unless shadowOffsetX is 1. The same position instance is returned on
     * every call.
     */
    override fun computePosition(position: Int, offset: Int): IndicatorPosition {
        with(options) {
            indicatorWidth = IndicatorMath.widthOf(getTopRadius(), getBottomRadius())
            indicatorHeight = IndicatorMath.heightOf(getTopRadius(), getBottomRadius())
        }

        if (options.getShadowOffsetX() == 1) {
            this.position.width = computeWidth()
            this.position.height = computeHeight()
        } else {
            this.position.width = computeHeight()
            this.position.height = computeWidth()
        }

        return this.position
    }

    open fun computeWidth(): Int {
        // toInt truncates, so a radius of 5.7 gives 8.
        return options.getRadius().toInt() + 3
    }

    /**
     * Example: spread 3, cornerRadius 2, indicatorWidth 10, indicatorHeight 4 gives 2*2+10 = 14,
     * then 2*4+14 = 22, so 28 is returned. A spread of 1 reduces to indicatorWidth + 6.
     */
    fun computeHeight(): Int {
        val spread: Int = options.getShadowSpread()
        val cornerRadius: Float = options.getCornerRadius()
        val totalWidth: Float = (spread.toFloat() - 1) * cornerRadius + indicatorWidth
        val totalHeight: Float = (spread.toFloat() - 1) * indicatorHeight + totalWidth
        return totalHeight.toInt() + 6
    }

    inner class IndicatorPosition {
        var width: Int = 0
        var height: Int = 0
    }
}
