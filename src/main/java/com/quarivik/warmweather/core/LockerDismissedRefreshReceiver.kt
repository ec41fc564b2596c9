package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Refreshes the current region's weather once the locker is dismissed. */
class LockerDismissedRefreshReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        RegionHolder.getCurrentRegion()?.let { WeatherRepository.refresh(it.id) }
    }
}
