package com.quarivik.warmweather.core

import androidx.viewpager.widget.ViewPager

/**
 * A [ViewPager.OnPageChangeListener] that also takes indicator options.
 */
interface IndicatorPageListener: ViewPager.OnPageChangeListener {

    /**
     * Set the options that configure the indicator
     */
    fun setIndicatorOptions(options: IndicatorOptions)

    fun refreshIndicator()
}
