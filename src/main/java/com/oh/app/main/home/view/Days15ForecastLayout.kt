/*
 * Builds a vertical list with a title row and one row per forecast day. Each row shows a relative
 * or weekday name with the date, the day-weather icon and text, and the min~max range. Every call
 * to setData discards the old rows and builds new ones. All click listeners share one Holder for
 * the layout: the title gets a TabSwitchClickListener with argument 1, and each row a
 * Days15ClickListener with its own index.
 */
package com.oh.app.main.home.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quarivik.warmweather.core.Day15Item
import com.quarivik.warmweather.core.Days15ClickListener
import com.quarivik.warmweather.core.TabSwitchClickListener
import com.quarivik.warmweather.core.WeatherDescriptionProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** 15-day rows; a row opens the forecast tab at that day, the title at today. */
class Days15ForecastLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /** What the row listeners hold on to. */
    class Holder(val layout: Days15ForecastLayout)

    /**
     * One Holder shared by every listener this layout creates.
     */
    private val holder = Holder(this)

    init {
        orientation = VERTICAL
    }

    /**
     * Width 0 with a weight, so the row's cells split its width in proportion.
     */
    private fun text(value: String, weight: Float) = TextView(context).apply {
        text = value; setTextColor(Color.WHITE); gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, weight)
    }

    fun setData(forecasts: List<Day15Item>) {
        // Rebuilding from scratch means the row indexes always match the current list.
        removeAllViews()
        addView(text("15日天气预报", 1f).apply { textSize = 16f; setOnClickListener(TabSwitchClickListener(holder, 1)) },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val dp = resources.displayMetrics.density
        val today = Calendar.getInstance()
        // Dates appear as month/day, for example 03/07.
        val format = SimpleDateFormat("MM/dd", Locale.getDefault())
        forecasts.forEachIndexed { index, day ->
            val style = WeatherDescriptionProvider.getWeatherStyle(day.dayWeather)
            val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; minimumHeight = (40 * dp).toInt() }
            // Weights 2 : 1.5 : 1 split the row among the date, weather and temperature cells,
            // around the fixed 24 dp icon.
            row.addView(text(dayName(day, today) + " " + format.format(day.date), 2f))
            row.addView(ImageView(context).apply { setImageResource(style.iconResId) }, LayoutParams((24 * dp).toInt(), (24 * dp).toInt()))
            row.addView(text(" " + style.text, 1.5f))
            row.addView(text("${day.minTemperature}~${day.maxTemperature}°", 1f).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL })
            row.setOnClickListener(Days15ClickListener(holder, index))
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Compares calendar days, not time of day.
     */
    private fun dayName(day: Day15Item, today: Calendar): String {
        val c = Calendar.getInstance().apply { time = day.date }
        // Both sides are set to noon before the difference is rounded, which absorbs clock times
        // and hour shifts. Example: tomorrow at 00:00 against today at 17:00 becomes noon against
        // noon, exactly 86 400 000 ms, so the diff is 1 and the name is 明天.
        val diff = Math.round((c.apply { set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis -
            (today.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis) / 86_400_000.0).toInt()
        return when (diff) {
            -1 -> "昨天"
            0 -> "今天"
            1 -> "明天"
            else -> arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[c.get(Calendar.DAY_OF_WEEK) - 1]
        }
    }
}
