package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** On a region change, loads the current region's weather if none is cached yet. */
class RegionChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val region = RegionHolder.getCurrentRegion() ?: return
        if (WeatherRepository.getWeatherData(region.id) == null) WeatherRepository.refresh(region.id)
    }
}
