package com.quarivik.warmweather.core

import android.graphics.Color
import com.oh.app.R

/** The one source of a weather kind's display style (text, icons, background, Lottie layers). */
object WeatherDescriptionProvider {
    private class Scene(val top: Int, val bottom: Int, val transient: String, val navBar: String, val lottie: String)

    private val sunny = Scene(R.color.weather_bg_top_sunny, R.color.weather_bg_bottom_sunny, "#3A8EE6", "#2F7BD0", "sunny")
    private val cloudy = Scene(R.color.weather_bg_top_cloudy, R.color.weather_bg_bottom_cloudy, "#5D7FA8", "#4E6D93", "cloudy")
    private val rain = Scene(R.color.weather_bg_top_rain, R.color.weather_bg_bottom_rain, "#465A72", "#3A4C61", "rain")
    private val snow = Scene(R.color.weather_bg_top_snow, R.color.weather_bg_bottom_snow, "#7D93AD", "#6A7F98", "snow")
    private val fog = Scene(R.color.weather_bg_top_fog, R.color.weather_bg_bottom_fog, "#8C8C8C", "#777777", "fog")
    private val dust = Scene(R.color.weather_bg_top_dust, R.color.weather_bg_bottom_dust, "#A88A5C", "#917650", "dust")

    private fun style(type: NewWeatherType): WeatherStyle {
        val (text, icon, scene) = when (type) {
            NewWeatherType.SUNNY -> Triple("晴", R.drawable.weather_icon_sunny, sunny)
            NewWeatherType.CLOUDY -> Triple("多云", R.drawable.weather_icon_cloudy, cloudy)
            NewWeatherType.OVERCAST -> Triple("阴", R.drawable.weather_icon_overcast, cloudy)
            NewWeatherType.SHOWER -> Triple("阵雨", R.drawable.weather_icon_shower, rain)
            NewWeatherType.THUNDERSTORM -> Triple("雷阵雨", R.drawable.weather_icon_thunderstorm, rain)
            NewWeatherType.SLEET -> Triple("雨夹雪", R.drawable.weather_icon_sleet, snow)
            NewWeatherType.LIGHT_RAIN -> Triple("小雨", R.drawable.weather_icon_light_rain, rain)
            NewWeatherType.MODERATE_RAIN -> Triple("中雨", R.drawable.weather_icon_moderate_rain, rain)
            NewWeatherType.HEAVY_RAIN -> Triple("大雨", R.drawable.weather_icon_heavy_rain, rain)
            NewWeatherType.STORM_RAIN -> Triple("暴雨", R.drawable.weather_icon_storm_rain, rain)
            NewWeatherType.SNOW_SHOWER -> Triple("阵雪", R.drawable.weather_icon_snow_shower, snow)
            NewWeatherType.LIGHT_SNOW -> Triple("小雪", R.drawable.weather_icon_light_snow, snow)
            NewWeatherType.MODERATE_SNOW -> Triple("中雪", R.drawable.weather_icon_moderate_snow, snow)
            NewWeatherType.HEAVY_SNOW -> Triple("大雪", R.drawable.weather_icon_heavy_snow, snow)
            NewWeatherType.FOG -> Triple("雾", R.drawable.weather_icon_fog, fog)
            NewWeatherType.DUST -> Triple("沙尘", R.drawable.weather_icon_dust, dust)
            NewWeatherType.HAZE -> Triple("霾", R.drawable.weather_icon_haze, fog)
            NewWeatherType.UNKNOWN -> Triple("未知", R.drawable.weather_icon_unknown, cloudy)
        }
        val lottie = if (type == NewWeatherType.UNKNOWN) "unknown" else scene.lottie
        return WeatherStyle(text, icon, icon, scene.top, scene.bottom,
            Color.parseColor(scene.transient), Color.parseColor(scene.navBar), arrayOf(lottie))
    }

    private val styles = NewWeatherType.values().associateWith { style(it) }

    fun getWeatherStyle(type: NewWeatherType): WeatherStyle = styles.getValue(type)
}
