/*
 * Builds an alarm chip in code: a horizontal row (LinearLayout's default orientation) of a 14dp
 * icon and white 12sp text. Binding exposes both views so callers fill them like a generated view
 * binding.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** One alarm chip: icon and "<type>预警" on the level's background. */
class ExtremeDayItemView(context: Context) : LinearLayout(context) {
    class Binding(val rootView: View, val ivIcon: ImageView, val tvType: TextView)

    val binding: Binding

    init {
        // Converts dp to px; at density 3, 8dp padding becomes 24px.
        val dp = resources.displayMetrics.density
        gravity = Gravity.CENTER_VERTICAL
        setPadding((8 * dp).toInt(), (2 * dp).toInt(), (8 * dp).toInt(), (2 * dp).toInt())
        val icon = ImageView(context)
        addView(icon, LayoutParams((14 * dp).toInt(), (14 * dp).toInt()))
        // The textSize setter takes sp, so the text follows the user's font scale.
        val text = TextView(context).apply { setTextColor(Color.WHITE); textSize = 12f; setPadding((4 * dp).toInt(), 0, 0, 0) }
        addView(text)
        binding = Binding(this, icon, text)
    }
}
