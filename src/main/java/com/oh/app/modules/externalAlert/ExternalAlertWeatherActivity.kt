package com.oh.app.modules.externalAlert

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oh.app.main.MainActivity
import com.quarivik.warmweather.core.AlertPreferences
import com.quarivik.warmweather.core.AnalyticsReporter
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.WeatherRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Weather alert shown after the locker: today's weather in the morning, tomorrow's in the afternoon. */
class ExternalAlertWeatherActivity : AppCompatActivity() {
    lateinit var titleView: TextView
    lateinit var weatherView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isAm = intent.getStringExtra("EXTRA_AM_PM") != "PM"
        val key = "ExternalWeatherAlert-" + SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        AlertPreferences.store.encode(key, AlertPreferences.store.decodeInt(key, 0) + 1)
        AnalyticsReporter.logEvent("external_alert_weather_viewed", "type", if (isAm) "AM" else "PM")

        val region = RegionHolder.getCurrentRegion()
        val day = region?.let { WeatherRepository.getWeatherData(it.id)?.days2Forecast?.getOrNull(if (isAm) 0 else 1) }
        titleView = TextView(this).apply { textSize = 20f; text = (if (isAm) "今日天气 " else "明日天气 ") + (region?.name ?: "") }
        weatherView = TextView(this).apply {
            textSize = 16f
            text = day?.let { "${it.dayWeather?.keyword ?: ""} ${it.minTemperature}~${it.maxTemperature}°" } ?: ""
        }
        val open = Button(this).apply {
            text = "查看详情"
            setOnClickListener {
                startActivity(Intent(this@ExternalAlertWeatherActivity, MainActivity::class.java)
                    .putExtra("EXTRA_KEY_FROM_ALERT", if (isAm) "EXTRA_TO_TODAY" else "EXTRA_TO_TOMORROW")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
                // A running main screen gets only onNewIntent, so it is switched to the day as well.
                sendBroadcast(Intent("ACTION_SWITCH_TAB").putExtra("EXTRA_TAB_INDEX", 1).putExtra("EXTRA_SUB_PAGE_INDEX", if (isAm) 1 else 2))
                finish()
            }
        }
        val close = Button(this).apply { text = "关闭"; setOnClickListener { finish() } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            listOf(titleView, weatherView, open, close).forEach { addView(it) }
        })
    }
}
