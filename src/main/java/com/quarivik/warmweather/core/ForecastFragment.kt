/*
 * Shows a horizontal strip of the 15 forecast days, each cell drawing its own slice of the max and
 * min temperature curves, and below it a list with the selected day's board and, when available,
 * its AQI card. show() is the single rebuild path: it runs when the view is created, on the
 * data-changed and region-changed broadcasts, on onRefresh, and through ViewModel.refresh after a
 * cell click. It reads the current region's weather, replaces days, rebinds every day cell and
 * rebuilds pageItems. root is set only between onCreateView and onDestroyView, and show() does
 * nothing outside that window. The receiver is registered and unregistered within the same window.
 */
package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.home.view.CurveLineView
import com.quarivik.warmweather.cn.ForecastBoardItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/** Forecast tab: a strip of the 15 days with temperature curves, and the page of the selected day. */
class ForecastFragment : Fragment(), Refreshable {

    /** Selected day (index into the 15-day list) set by the tab switch; refresh() shows it. */
    class ViewModel(private val fragment: ForecastFragment) {
        /**
         * Starts at the second day. show() clamps it into the list, so an index left over from a
         * longer list picks the last day: with index 20 and 15 days, day 14 is shown.
         */
        var subPageIndex = 1
        /**
         * Rebuilds the whole fragment, not just the page. That also rebinds every day cell, which
         * moves the highlight to the new index.
         */
        fun refresh() = fragment.show()
    }

    val viewModel = ViewModel(this)
    private var root: View? = null
    /**
     * Its count and cells come from days, so days must be replaced before it is notified.
     */
    private val dayAdapter = DayAdapter()
    private val pageItems = ArrayList<BaseItem>()
    private val pageAdapter = Adapter(pageItems)
    private var days: List<Day15Item> = emptyList()
    /**
     * show() returns at once when the view is gone, so a late broadcast is harmless.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_forecast, container, false)
        // Pushes the content below the system status bar, since the window draws under a
        // transparent one.
        view.setPadding(0, StatusBarInfo.statusBarHeight, 0, 0)
        view.findViewById<RecyclerView>(R.id.rv_days).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = dayAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv_page).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = pageAdapter
        }
        root = view
        // Must be matched by the unregister in onDestroyView; the two calls have to stay paired
        // across view re-creations.
        requireActivity().registerReceiver(receiver, IntentFilter().apply {
            addAction("weather.repository.ACTION_DATA_CHANGED")
            addAction("app.weather.repository.ACTION_REGION_CHANGED")
        })
        // Runs after root is set, because show() is a no-op without it.
        show()
        return view
    }

    override fun onDestroyView() {
        requireActivity().unregisterReceiver(receiver)
        // Cleared after unregistering, so any show() still queued finds no view and returns.
        root = null
        super.onDestroyView()
    }

    override fun onRefresh() = show()

    fun show() {
        val view = root ?: return
        val region = RegionHolder.getCurrentRegion()
        // data is null when there is no current region or no stored weather for it.
        val data = region?.let { WeatherRepository.getWeatherData(it.id) }
        view.findViewById<TextView>(R.id.tv_title).text = region?.name ?: ""
        // A missing forecast becomes an empty list, which empties the strip.
        days = data?.days15Forecast.orEmpty()
        dayAdapter.notifyDataSetChanged()
        pageItems.clear()
        // The upper bound never drops below 0, so an empty list gives the valid range 0..0 instead
        // of an invalid one, and getOrNull then yields null.
        val day = days.getOrNull(viewModel.subPageIndex.coerceIn(0, maxOf(days.size - 1, 0)))
        view.findViewById<TextView>(R.id.tv_day_summary).text = day?.let { summary(it) } ?: ""
        if (data != null && day != null) {
            // Entries are matched by local calendar day, not by exact timestamp, so different
            // times on the same date still match.
            val aqi = data.airQuality.daily.find { sameDay(it.date, day.date) }
            pageItems.add(ForecastBoardItem(view.context).apply {
                day15 = day
                this.aqi = aqi?.aqi
                sun = data.sun.find { sameDay(it.date, day.date) }
                moon = data.moon.find { sameDay(it.date, day.date) }
            })
            // The AQI card is added only when that day has a daily AQI entry.
            if (aqi != null) pageItems.add(ForecastAqiItem(view.context).apply { aqiData = aqi })
            // Reached only with a non-empty list, so the bound days.size - 1 is at least 0. This
            // keeps the selected cell on screen.
            view.findViewById<RecyclerView>(R.id.rv_days).scrollToPosition(viewModel.subPageIndex.coerceIn(0, days.size - 1))
        }
        // Runs even when nothing was added, so the page is emptied when data is missing.
        pageAdapter.updateItems(pageItems)
    }

    private fun summary(day: Day15Item): String {
        val dayText = WeatherDescriptionProvider.getWeatherStyle(day.dayWeather).text
        val nightText = WeatherDescriptionProvider.getWeatherStyle(day.nightWeather).text
        // Identical day and night texts are shown once. Otherwise the day text comes first, joined
        // to the night text by 转.
        val weather = if (dayText == nightText) dayText else "${dayText}转$nightText"
        return "${SimpleDateFormat("M月d日", Locale.CHINA).format(day.date)} ${dayLabel(day.date)}  $weather  " +
                "${day.maxTemperature}°/${day.minTemperature}°"
    }

    private inner class DayAdapter : RecyclerView.Adapter<DayHolder>() {
        override fun getItemCount() = days.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_forecast_day_cell, parent, false))

        override fun onBindViewHolder(holder: DayHolder, position: Int) {
            val day = days[position]
            // A faint blue tint marks only the cell whose position equals the selected index.
            holder.itemView.setBackgroundColor(if (position == viewModel.subPageIndex) 0x1A2F80ED else Color.TRANSPARENT)
            holder.day.text = dayLabel(day.date)
            holder.date.text = SimpleDateFormat("MM/dd", Locale.ENGLISH).format(day.date)
            holder.dayWeather.text = WeatherDescriptionProvider.getWeatherStyle(day.dayWeather).text
            holder.nightWeather.text = WeatherDescriptionProvider.getWeatherStyle(day.nightWeather).text
            // Each cell gets the whole column of values, so every cell shares one vertical range
            // and the curve segments meet at cell borders.
            bindCurve(holder.maxCurve, days.map { temp(it.maxTemperature) }, position, 0, Color.rgb(0xF2, 0x99, 0x4A))
            bindCurve(holder.minCurve, days.map { temp(it.minTemperature) }, position, 1, Color.rgb(0x2F, 0x80, 0xED))
            holder.itemView.setOnClickListener {
                // The position is read when the click happens, not when the cell is bound, because
                // the holder can be rebound to another position in between.
                viewModel.subPageIndex = holder.adapterPosition
                viewModel.refresh()
            }
        }

        /**
         * At the edges a missing neighbour falls back to the cell's own value. For example, with
         * [20, 22, 25] and i = 0, the last value is 20, the next is 22 and no left line is drawn.
         */
        private fun bindCurve(view: CurveLineView, values: List<Int>, i: Int, textPosition: Int, color: Int) = view.run {
            textColor = Color.DKGRAY
            setTextPosition(textPosition)
            setRange(values.maxOrNull() ?: 0, values.minOrNull() ?: 0)
            setColor(color)
            setCurrentValue(values[i])
            setLastValue(values.getOrElse(i - 1) { values[i] })
            setNextValue(values.getOrElse(i + 1) { values[i] })
            setDrawLeftLine(i > 0)
            setDrawRightLine(i < values.size - 1)
        }
    }

    private class DayHolder(view: View) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.tv_day)
        val date: TextView = view.findViewById(R.id.tv_date)
        val dayWeather: TextView = view.findViewById(R.id.tv_day_weather)
        val nightWeather: TextView = view.findViewById(R.id.tv_night_weather)
        val maxCurve: CurveLineView = view.findViewById(R.id.max_curve)
        val minCurve: CurveLineView = view.findViewById(R.id.min_curve)
    }

    private companion object {
        /**
         * Rounds to a whole degree: "23.6" gives 24. Text that does not parse, including an empty
         * string, gives 0.
         */
        fun temp(text: String) = text.toDoubleOrNull()?.roundToInt() ?: 0

        /**
         * Adds the zone and DST offsets to the UTC millis before dividing, so days change at local
         * midnight. At UTC+8, 20:00 UTC already counts as the next day.
         */
        fun epochDay(date: Date) = Calendar.getInstance().run {
            time = date
            (timeInMillis + get(Calendar.ZONE_OFFSET) + get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS
        }

        fun sameDay(a: Date, b: Date) = epochDay(a) == epochDay(b)

        /**
         * Yesterday, today and tomorrow get words. Any other day gets its short Chinese weekday
         * name.
         */
        fun dayLabel(date: Date): String = when (epochDay(date) - epochDay(Date())) {
            -1L -> "昨天"
            0L -> "今天"
            1L -> "明天"
            else -> SimpleDateFormat("EEE", Locale.CHINA).format(date)
        }
    }
}

/** The forecast AQI card opens the AQI tab. */
class ForecastClickListener(val item: ForecastAqiItem) : View.OnClickListener {
    override fun onClick(v: View) {
        // Switches tabs by broadcast: whatever listens for ACTION_SWITCH_TAB receives index 2.
        v.context.sendBroadcast(Intent("ACTION_SWITCH_TAB").putExtra("EXTRA_TAB_INDEX", 2))
    }
}
