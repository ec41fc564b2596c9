package com.quarivik.warmweather.core

import android.animation.ArgbEvaluator
import android.graphics.Paint

abstract class IndicatorDrawer(var options: IndicatorOptions) : Indicator {
    var indicatorWidth: Float = 0f
    var indicatorHeight: Float = 0f
    var paint: Paint = Paint().apply { isAntiAlias = true }
    val position: IndicatorPosition = IndicatorPosition()
    var argbEvaluator: ArgbEvaluator? = null

    init {
        val slideMode: Int = options.getSlideMode()
        // The evaluator is created only for slide modes 4 and 5; otherwise it stays null.
        if (slideMode == 4 || slideMode == 5) {
            argbEvaluator = ArgbEvaluator()
        }
    }

    /**
     * Sets indicatorWidth and indicatorHeight first, and computeHeight reads them. Width and
     * height are swapped unless orientation is 1. The same position instance is returned on
     * every call.
     */
    override fun computePosition(position: Int, offset: Int): IndicatorPosition {
        with(options) {
            indicatorWidth = IndicatorMath.widthOf(getNormalSliderWidth(), getCheckedSliderWidth())
            indicatorHeight = IndicatorMath.heightOf(getNormalSliderWidth(), getCheckedSliderWidth())
        }

        if (options.getOrientation() == 1) {
            this.position.width = computeWidth()
            this.position.height = computeHeight()
        } else {
            this.position.width = computeHeight()
            this.position.height = computeWidth()
        }

        return this.position
    }

    open fun computeWidth(): Int {
        // toInt truncates, so a slider height of 5.7 gives 8.
        return options.getSliderHeight().toInt() + 3
    }

    /**
     * Example: pageSize 3, sliderGap 2, indicatorWidth 10, indicatorHeight 4 gives 2*2+10 = 14,
     * then 2*4+14 = 22, so 28 is returned. A pageSize of 1 reduces to indicatorWidth + 6.
     */
    fun computeHeight(): Int {
        val pageSize: Int = options.getPageSize()
        val sliderGap: Float = options.getSliderGap()
        val totalWidth: Float = (pageSize.toFloat() - 1) * sliderGap + indicatorWidth
        val totalHeight: Float = (pageSize.toFloat() - 1) * indicatorHeight + totalWidth
        return totalHeight.toInt() + 6
    }

    inner class IndicatorPosition {
        var width: Int = 0
        var height: Int = 0
    }
}
