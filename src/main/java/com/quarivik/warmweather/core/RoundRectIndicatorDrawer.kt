/*
 * Paints the inherited mRectF as a rounded rectangle with mIndicatorPaint, passing cx and cy as
 * the corner radii.
 */
package com.quarivik.warmweather.core

import android.graphics.Canvas

class RoundRectIndicatorDrawer(indicatorOptions: IndicatorOptions) : BaseIndicatorDrawer(indicatorOptions) {

  override fun drawIndicator(canvas: Canvas, cx: Float, cy: Float) {
    canvas.drawRoundRect(mRectF, cx, cy, mIndicatorPaint)
  }
}
