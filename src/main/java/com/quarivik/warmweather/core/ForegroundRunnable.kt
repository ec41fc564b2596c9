package com.quarivik.warmweather.core

import android.app.Activity

/** Back in the foreground: refresh the current region's weather when it is older than ten minutes. */
class ForegroundRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        val region = RegionHolder.getCurrentRegion() ?: return
        if (System.currentTimeMillis() - WeatherRepository.getUpdateTime(region.id) > 10 * 60 * 1000L) {
            WeatherRepository.refresh(region.id)
        }
    }
}
