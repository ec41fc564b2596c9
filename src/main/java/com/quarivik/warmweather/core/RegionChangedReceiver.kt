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

/** In :service: re-reads the regions the main process saved, then refreshes the notification. */
class ServiceRegionChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        RegionHolder.init()
        HourlyTask.refreshNotification()
    }
}
