/*
 * Shows two equal columns, labelled 今天 and 明天, built once at construction. setData fills each
 * column from the list entry with the same index. A column shows the day-weather icon, a combined
 * day/night weather text and the max/min temperature, or dashes when its entry is missing.
 */
package com.oh.app.main.home.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quarivik.warmweather.core.DayForecast
import com.quarivik.warmweather.core.WeatherDescriptionProvider

/** Today and tomorrow side by side: label, weather icon and text, max/min temperature. */
class BeautyDays2ForecastLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Holds one column's views so setData can update them without searching.
     */
    private class Cell(val label: TextView, val icon: ImageView, val weather: TextView, val temperature: TextView)

    /**
     * Each label becomes one column, built and added in order, so cells[0] is the left column.
     */
    private val cells = listOf("今天", "明天").map { name ->
        val dp = resources.displayMetrics.density
        val column = LinearLayout(context).apply { orientation = VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        fun text() = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }
        val cell = Cell(text().apply { text = name }, ImageView(context), text(), text())
        column.addView(cell.label)
        column.addView(cell.icon, LayoutParams((28 * dp).toInt(), (28 * dp).toInt()))
        column.addView(cell.weather)
        column.addView(cell.temperature)
        /**
         * Width 0 with weight 1 splits the row evenly between the two columns.
         */
        addView(column, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        cell
    }

    fun setData(days: List<DayForecast>) {
        cells.forEachIndexed { i, cell ->
            val day = days.getOrNull(i)
            // The icon is cleared first, so a missing day never keeps an earlier icon.
            cell.icon.setImageDrawable(null)
            if (day == null) {
                cell.weather.text = "-"
                cell.temperature.text = "-"
                // The label keeps its fixed name; only the weather and temperature show "-".
                return@forEachIndexed
            }
            val dayStyle = WeatherDescriptionProvider.getWeatherStyle(day.dayWeather)
            val nightStyle = WeatherDescriptionProvider.getWeatherStyle(day.nightWeather)
            cell.icon.setImageResource(dayStyle.iconResId)
            // Identical day and night texts show once; otherwise they are joined with 转. For
            // example, sunny by day and cloudy at night reads "晴转多云".
            cell.weather.text = if (dayStyle.text == nightStyle.text) dayStyle.text else "${dayStyle.text}转${nightStyle.text}"
            cell.temperature.text = "${day.maxTemperature}/${day.minTemperature}°"
        }
    }
}
