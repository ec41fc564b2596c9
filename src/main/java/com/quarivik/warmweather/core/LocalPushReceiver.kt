/*
 * Handles a broadcast by passing it through a chain of config-driven gates and, if every gate
 * passes, loading weather for the current region to build a local push. In order, the gates are
 * the LocalPush Enable flag, a configured time-of-day scope, a minimum interval since the last
 * push, a per-AM/PM count cap, and LocalPushManager.isPushAllowed. A failed gate returns at once,
 * and the analytics event is logged only after all gates pass.
 */
package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Calendar

class LocalPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Enable defaults to false, so a missing key turns pushes off.
        if (!AesUtils.getBoolean(false, "Application", "Modules", "LocalPush", "Enable")) {
            return
        }

        // 时间范围
        val now = Calendar.getInstance()
        // An empty or missing scope list leaves isInTimeScope false, so nothing is pushed.
        val timeScopeList = AesUtils.getConfigList(
            ArrayList<Any>(),
            "Application", "Modules", "LocalPush", "TimeScope"
        ) as ArrayList<Map<String, Any>>
        var isInTimeScope = false
        for (timeScope in timeScopeList) {
            // Bounds use today's date with configured times; a missing field is -1, which lenient
            // Calendar rolls back. A scope crossing midnight, e.g. 22:00 to 06:00, matches after From or before To.
            val timeScopeFrom = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, MapUtils.optInt(timeScope, -1, "From", "Hour"))
                set(Calendar.MINUTE, MapUtils.optInt(timeScope, -1, "From", "Minute"))
                set(Calendar.SECOND, MapUtils.optInt(timeScope, -1, "From", "Second"))
            }
            val timeScopeTo = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, MapUtils.optInt(timeScope, -1, "To", "Hour"))
                set(Calendar.MINUTE, MapUtils.optInt(timeScope, -1, "To", "Minute"))
                set(Calendar.SECOND, MapUtils.optInt(timeScope, -1, "To", "Second"))
            }
            if (now in timeScopeFrom .. timeScopeTo || timeScopeFrom > timeScopeTo && (now >= timeScopeFrom || now <= timeScopeTo)) {
                isInTimeScope = true
                break
            }
        }
        if (!isInTimeScope) {
            return
        }

        // 时间间隔
        val intervalMinutes = AesUtils.getConfigInt(2, "Application", "Modules", "LocalPush", "IntervalMinutes")
        val lastPushTimeStamp = LocalPushManager.store.getLong("MMKV_KEY_LAST_PUSH", 0L)
        val intervalMillis = intervalMinutes * 60 * 1000
        if (System.currentTimeMillis() - lastPushTimeStamp < intervalMillis) {
            return
        }

        val nowDayPeriod = Calendar.getInstance().get(Calendar.AM_PM)
        // Push counts are stored per period under getPushCountKey and compared with MaxCountAM or
        // MaxCountPM, each defaulting to 2. For example, a stored PM count of 2 blocks further PM
        // pushes.
        val canPush = if (nowDayPeriod == Calendar.AM) {
            val maxAmCount = AesUtils.getConfigInt(2, "Application", "Modules", "LocalPush", "MaxCountAM")
            LocalPushManager.store.getInt(LocalPushManager.getPushCountKey(nowDayPeriod), 0) < maxAmCount
        } else {
            val maxPmCount = AesUtils.getConfigInt(2, "Application", "Modules", "LocalPush", "MaxCountPM")
            LocalPushManager.store.getInt(LocalPushManager.getPushCountKey(nowDayPeriod), 0) < maxPmCount
        }
        if (!canPush) {
            return
        }

        if (!LocalPushManager.isPushAllowed()) {
            return
        }
        AnalyticsReporter.logEvent("local_push_can_show", null)

        // The period is read again and passed to LocalPushWeatherCallback together with the loader
        // and region.
        val dayPeriod = Calendar.getInstance().get(Calendar.AM_PM)
        val loader = WeatherRepository.Loader()
        val region = RegionHolder.getCurrentRegion()
        // With no current region, the event has already been logged but nothing loads.
        if (region != null) {
            loader.load(region.id, LocalPushWeatherCallback(loader, region, dayPeriod))
        }
    }
}
