package com.oh.app.modules.smartlocker.screen

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.quarivik.warmweather.core.HeaderRefreshTask
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.WeatherRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer

/** Locker header: time, date and the current region's weather, refreshed every minute while attached. */
class HeaderView(context: Context) : LinearLayout(context) {
    var isStopped = false
    var timer: Timer? = null
    val timeView = TextView(context).apply { textSize = 48f }
    val dateView = TextView(context)
    val weatherView = TextView(context)

    init {
        orientation = VERTICAL
        addView(timeView)
        addView(dateView)
        addView(weatherView)
        refresh()
    }

    fun refresh() {
        val now = Date()
        timeView.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)
        dateView.text = SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(now)
        val region = RegionHolder.getCurrentRegion()
        val realtime = region?.let { WeatherRepository.getWeatherData(it.id)?.realtime }
        weatherView.text = if (realtime == null) "" else "${region.name} ${realtime.weatherType?.keyword ?: ""} ${realtime.temperature}°"
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isStopped = false
        timer = Timer(true).apply { schedule(HeaderRefreshTask(this@HeaderView), 60_000L, 60_000L) }
    }

    override fun onDetachedFromWindow() {
        isStopped = true
        // A detached view's post() waits for the next attach, so the task could never cancel the timer itself.
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }
}
