/*
 * Text label that shows an AQI level name in white, centred on a pill-shaped background in that
 * level's legend colour.
 */
package com.oh.app.main.aqi.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.quarivik.warmweather.core.AqiUtils

/** Rounded label showing an AQI level name on its legend colour. */
class AqiLevelView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

    fun setAqiLevel(level: String) {
        text = level
        background = GradientDrawable().apply {
            // The radius is larger than half of any ordinary label height, which rounds the ends
            // fully.
            cornerRadius = 100f
            // A new drawable on every call, coloured by the level text itself.
            setColor(AqiUtils.getLegendColor(level))
        }
    }
}
