/*
 * Draws the dash indicator as one filled rectangle, using the base drawer's rect and paint.
 */
package com.quarivik.warmweather.core

import android.graphics.Canvas

internal class DashIndicatorDrawer(indicatorOptions: IndicatorOptions) : BaseIndicatorDrawer(indicatorOptions) {
    override fun drawDash(canvas: Canvas) {
        canvas.drawRect(rect, paint)
    }
}
