/*
 * Plays or stops a spoken weather report when the TTS view is clicked. A click while SpeechManager
 * is speaking stops it and resets the view. Otherwise the click is logged and, if the engine is
 * enabled, the icon shrinks to zero height over 250 ms. Only when that animation ends is the
 * report text built from the current region's weather and passed to SpeechManager.speak with a
 * TtsPlayCallback. A disabled engine shows a toast instead.
 */
package com.quarivik.warmweather.core

import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.oh.app.main.home.view.TTSView
import com.oh.app.repositories.region.Region
import com.oh.app.R
import java.util.Calendar

class TtsClickListener(private val view: TTSView) : View.OnClickListener {
    override fun onClick(v: View) {
        // Each click toggles, so a report in progress is stopped rather than restarted.
        if (SpeechManager.isSpeaking) {
            SpeechManager.stop()
            TTSView.resetView(view)
        } else {
            // Logged only for clicks that start a report, not for clicks that stop one.
            AnalyticsReporter.logEvent("main_page_tts_clicked", null)
            if (SpeechManager.isEnabled) {
                ViewCompat.animate(view.content.icon)
                    .scaleY(0f)
                    .setDuration(250)
                    .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                        override fun onAnimationEnd(view: View) {
                            // The listener's own view parameter shadows the field, so the TTSView
                            // is reached through this@TtsClickListener.
                            TTSView.finishAnimation(this@TtsClickListener.view)
                            val ttsView = this@TtsClickListener.view
                            val region: Region? = RegionHolder.getCurrentRegion()
                            // Stays empty when there is no current region or no weather data for
                            // it, and is spoken anyway.
                            var text = ""
                            if (region != null) {
                                val weatherData = WeatherRepository.getWeatherData(region.id)
                                if (weatherData != null) {
                                    // Index 0 is read as today and index 1 as tomorrow.
                                    // days2Forecast needs at least two entries, or this throws.
                                    val today = weatherData.days2Forecast[0]
                                    val tomorrow = weatherData.days2Forecast[1]
                                    val todayDayWeather = WeatherDescriptionProvider.getWeatherStyle(today.dayWeather)
                                    val todayNightWeather = WeatherDescriptionProvider.getWeatherStyle(today.nightWeather)
                                    val tomorrowDayWeather = WeatherDescriptionProvider.getWeatherStyle(tomorrow.dayWeather)
                                    val aqi = weatherData.airQuality.realtime.aqi
                                    // A non-numeric aqi becomes 0 and so falls in the lowest band.
                                    val aqiValue = try {
                                        aqi.toInt()
                                    } catch (e: Throwable) {
                                        0
                                    }
                                    // The first matching threshold wins, checked from the top. For
                                    // example, aqi 120 fails the 300, 200 and 150 checks and stops
                                    // at the >100 band.
                                    val aqiLevel = when {
                                        aqiValue > 300 -> "严重污染"
                                        aqiValue > 200 -> "重度污染"
                                        aqiValue > 150 -> "中度污染"
                                        aqiValue > 100 -> "轻度污染"
                                        aqiValue > 50 -> "良"
                                        else -> "优"
                                    }
                                    // Current time in the default time zone. HOUR_OF_DAY runs from
                                    // 0 to 23.
                                    val calendar = Calendar.getInstance()
                                    val buffer = StringBuffer()
                                    val appName = ttsView.resources.getString(R.string.app_name)
                                    // Greeting and forecast span depend on the hour of day
                                    when {
                                        // The four hour ranges 5..11, 12..17, 18..23 and 0..4
                                        // cover every hour, so exactly one greeting is appended.
                                        // The daytime branches describe today's day weather. The
                                        // evening and night branches describe the change from
                                        // tonight to tomorrow's day weather.
                                        calendar.get(Calendar.HOUR_OF_DAY) in 5..11 -> {
                                            buffer.append("早上好，${appName}为您播报。")
                                            buffer.append("${region.name}，")
                                            buffer.append("今日天气${todayDayWeather.text}，")
                                        }
                                        calendar.get(Calendar.HOUR_OF_DAY) in 12..17 -> {
                                            buffer.append("您好，${appName}为您播报。")
                                            buffer.append("${region.name}，")
                                            buffer.append("今日天气${todayDayWeather.text}，")
                                        }
                                        calendar.get(Calendar.HOUR_OF_DAY) in 18..23 -> {
                                            buffer.append("晚上好，${appName}为您播报。")
                                            buffer.append("${region.name}，")
                                            buffer.append("今天夜间到明天白天${ttsView.getWeatherChangeText(todayNightWeather, tomorrowDayWeather)}，")
                                        }
                                        calendar.get(Calendar.HOUR_OF_DAY) in 0..4 -> {
                                            buffer.append("晚上好，${appName}为您播报。")
                                            buffer.append("${region.name}，")
                                            buffer.append("今天夜间到明天白天${ttsView.getWeatherChangeText(todayNightWeather, tomorrowDayWeather)}，")
                                        }
                                    }
                                    // Temperatures, wind and humidity always come from today's
                                    // entry, whatever the hour.
                                    buffer.append("最高温度，${ttsView.getTemperatureText(weatherData.days2Forecast[0].maxTemperature)}，")
                                    buffer.append("最低温度，${ttsView.getTemperatureText(weatherData.days2Forecast[0].minTemperature)}，")
                                    buffer.append("${weatherData.days2Forecast[0].windDirection}风${weatherData.days2Forecast[0].windLevel}级，")
                                    buffer.append("相对湿度百分之${weatherData.days2Forecast[0].humidity}，")
                                    buffer.append("空气质量$aqiLevel")
                                    text = buffer.toString()
                                }
                            }
                            SpeechManager.speak(text, TtsPlayCallback(ttsView))
                        }
                    }).start()
            } else {
                Toast.makeText(view.context, "语音引擎初始化失败，请稍候再播", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
