package com.quarivik.warmweather.core

import android.app.Activity
import android.text.format.DateUtils

/** Back in the foreground: refresh the current region's weather when it is older than ten minutes. */
class ForegroundRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        val region = RegionHolder.getCurrentRegion() ?: return
        if (System.currentTimeMillis() - WeatherRepository.getUpdateTime(region.id) > 10 * DateUtils.MINUTE_IN_MILLIS) {
            WeatherRepository.refresh(region.id)
        }
    }
}
