/*
 * Builds the home screen's hourly rows. ListJoiner merges hourly forecasts, per-hour AQI values
 * and today's sunrise/sunset into one flat list of HourCell. HourlyForecastItem turns each cell
 * into a fixed-width column of label, icon, temperature and an optional AQI badge. HourlyTrendItem
 * draws the temperatures as a row of CurveLineViews, giving each one the shared min/max range and
 * its neighbours' values so the segments join into one curve. Both items rebuild their child views
 * from scratch on every bind.
 */
package com.quarivik.warmweather.core

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.home.view.CurveLineView
import java.util.Calendar

/** One cell of the 24-hour strip: an hour (with its AQI) or a sunrise/sunset marker. */
class HourCell(val label: String, val iconRes: Int, val text: String, val aqi: String?)

object ListJoiner {
    /** Today's sunrise/sunset, or null without an entry for today. */
    fun buildSunItem(sun: List<SunItem>): SunItem? {
        // Today is taken once in the default time zone. An entry matches only when both year and
        // day-of-year agree, so the same calendar day in another year is skipped.
        val today = Calendar.getInstance()
        return sun.firstOrNull { item ->
            Calendar.getInstance().apply { time = item.date }.let {
                it.get(Calendar.YEAR) == today.get(Calendar.YEAR) && it.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
            }
        }
    }

    /** Hours in order, the i-th AQI beside the i-th hour, and a sun marker after the hour it falls in. */
    fun join(forecasts: List<HourlyForecast>, aqis: List<HourlyAqi>, sunItem: SunItem?): List<HourCell> {
        val cells = ArrayList<HourCell>()
        // Pairs of (time text, label): sunrise first, then sunset. The list is empty when there is
        // no sun item, so no markers are added.
        val markers = listOfNotNull(sunItem?.let { it.riseTime to "日出" }, sunItem?.let { it.setTime to "日落" })
        forecasts.forEachIndexed { i, hour ->
            val style = WeatherDescriptionProvider.getWeatherStyle(hour.weatherType)
            // AQI is matched by index, not by hour. If aqis is shorter than forecasts, the later
            // hours get null and show no badge. Only index 0 gets the "now" label instead of
            // "<hour>时".
            cells.add(HourCell(if (i == 0) "现在" else "${hour.hour}时", style.iconResId, "${hour.temperature}°", aqis.getOrNull(i)?.aqi))
            // A marker's hour is the text before its first colon. For example, "06:12" gives 6,
            // which matches a forecast hour of "6" or "06". The marker is then inserted right
            // after that hour's cell, and a marker whose hour is not in the forecasts is never
            // shown.
            markers.filter { it.first.substringBefore(":").toIntOrNull() == hour.hour.toIntOrNull() }.forEach {
                // A marker cell shows its clock time as the label and the sunrise or sunset text
                // below it. It carries no AQI, so no badge is drawn.
                cells.add(HourCell(it.first, if (it.second == "日出") R.drawable.home_sunrise else R.drawable.home_sunset, it.second, null))
            }
        }
        return cells
    }
}

/**
 * Text size is in sp (the TextView setter's unit), with 13 as the default and smaller sizes passed
 * for labels and badges.
 */
private fun cellText(parent: View, size: Float = 13f) = TextView(parent.context).apply {
    setTextColor(Color.WHITE); textSize = size; gravity = Gravity.CENTER
}

/** 24-hour strip with AQI and a sunrise/sunset marker. */
class HourlyForecastItem : BaseItem(), AdapterItem {
    val forecasts = ArrayList<HourlyForecast>()
    val aqis = ArrayList<HourlyAqi>()
    var sunItem: SunItem? = null

    override fun getLayoutId() = R.layout.layout_home_hourly_item
    override fun getItemType() = 1
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val container = (holder as Holder).container
        // The holder may be recycled or rebound. Without clearing first, the columns from earlier
        // binds would pile up.
        container.removeAllViews()
        // The density converts dp to px. For example, at density 3.0 a 56dp column is 168px wide
        // and the 24dp icon is 72px.
        val dp = container.resources.displayMetrics.density
        ListJoiner.join(forecasts, aqis, sunItem).forEach { cell ->
            val column = LinearLayout(container.context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
            column.addView(cellText(container, 12f).apply { text = cell.label })
            column.addView(ImageView(container.context).apply { setImageResource(cell.iconRes) }, LinearLayout.LayoutParams((24 * dp).toInt(), (24 * dp).toInt()))
            column.addView(cellText(container).apply { text = cell.text })
            cell.aqi?.let { aqi ->
                column.addView(cellText(container, 10f).apply { text = aqi; setBackgroundColor(AqiUtils.getLevelColor(aqi)) })
            }
            container.addView(column, LinearLayout.LayoutParams((56 * dp).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Equality is by identity, so two items holding equal data still count as different adapter
     * entries.
     */
    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val container: LinearLayout = view.findViewById(R.id.hourly_container)
    }
}

/** Temperature curve of the coming hours, one CurveLineView per hour. */
class HourlyTrendItem(val context: android.content.Context) : BaseItem(), AdapterItem {
    val trendItems = ArrayList<HourlyForecast>()
    var holder: Holder? = null

    override fun getLayoutId() = R.layout.layout_home_hourly_trend_item
    override fun getItemType() = 5
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // Keeps the last bound holder so the item can reach its views after binding.
        this.holder = holder as Holder
        holder.update(trendItems)
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        private val container: LinearLayout = view.findViewById(R.id.trend_container)

        /** Rebuilds the curve; hours without a numeric temperature are left out. */
        fun update(trends: List<HourlyForecast>) {
            container.removeAllViews()
            // Pairs each hour with its parsed temperature. A value like "--" fails toIntOrNull and
            // that hour is dropped entirely, without even a placeholder column.
            val points = trends.mapNotNull { t -> t.temperature.toIntOrNull()?.let { t.hour to it } }
            if (points.isEmpty()) return
            val max = points.maxOf { it.second }
            val min = points.minOf { it.second }
            val dp = container.resources.displayMetrics.density
            points.forEachIndexed { i, (hour, value) ->
                val column = LinearLayout(container.context).apply { orientation = LinearLayout.VERTICAL }
                val curve = CurveLineView(container.context, null)
                // An even range keeps temp2Y from dividing by zero when all hours are equal.
                curve.setRange(if (max == min) max + 1 else max, min)
                curve.setTextPosition(0)
                curve.setCurrentValue(value)
                // Each point gets its neighbours' values, and an end point reuses its own. For
                // temperatures 20, 22, 21, the middle view gets last 20 and next 21, while the
                // first gets last 20 and next 22.
                curve.setLastValue(points.getOrNull(i - 1)?.second ?: value)
                curve.setNextValue(points.getOrNull(i + 1)?.second ?: value)
                // Connecting lines are drawn only toward existing neighbours. The first point also
                // gets the solid circle.
                curve.setDrawLeftLine(i > 0)
                curve.setDrawRightLine(i < points.size - 1)
                curve.setSolidCircle(i == 0)
                column.addView(curve, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (100 * dp).toInt()))
                // The label uses the index among the kept points. If the first hour was dropped
                // for a non-numeric temperature, the next hour is labelled "now".
                column.addView(cellText(container, 12f).apply { text = if (i == 0) "现在" else "${hour}时" })
                container.addView(column, LinearLayout.LayoutParams((56 * dp).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        }
    }
}
