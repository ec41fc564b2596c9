/*
 * Refreshes one city's weather data. It fetches realtime, forecast and alarm data concurrently,
 * and fetches rain radar data only when enough time has passed. Each result is saved as JSON, and
 * overall success is recorded in updateResult. It then switches to the main thread: on failure it
 * reports straight to WeatherManager.onRetrieveResult, and on success it first stores the per-city
 * update time and then reports.
 */
package com.quarivik.warmweather.core

import android.content.pm.ApplicationInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class WeatherUpdateCoroutine(
    @JvmField val regionCodes: String,
    @JvmField val updateResult: Ref.BooleanRef
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Each fetch runs in GlobalScope, so it is not a child of the calling scope and is not
        // cancelled with it.
        val realtimeDeferred = GlobalScope.async(block = FetchRealtimeDataCoroutine(regionCodes))
        val forecastDeferred = GlobalScope.async(block = FetchForecastDataCoroutine(regionCodes))
        val alarmDeferred = GlobalScope.async(block = RetrieveAlarmDataCoroutine(regionCodes))
        // All three requests start before the first await, so they run concurrently; the awaits
        // then complete in a fixed order.
        val realtimeData: String = realtimeDeferred.await()
        val forecastData: String = forecastDeferred.await()
        val alarmData: String = alarmDeferred.await()

        // Rain radar data is fetched again only two minutes after the last fetch
        val rainRadarDeferred = if (System.currentTimeMillis() - WeatherManager.lastUpdateTime >= 120000) {
            GlobalScope.async(block = FetchRainRadarCoroutine())
        } else {
            null
        }
        // This is null when the radar fetch was skipped, for example 60 seconds after the last
        // update, since 60000 is less than 120000.
        val rainRadarData: String? = rainRadarDeferred?.await()

        // `and` runs every save, so one failure does not skip the later ones; the result is false
        // if any save fails.
        updateResult.element =
            WeatherManager.saveJson("REALTIME_DATA", WeatherManager.parseJsonOrNull(realtimeData)) and
                    WeatherManager.saveJson("FORECAST_DATA", WeatherManager.parseJsonOrNull(forecastData)) and
                    WeatherManager.saveJson("ALARM_DATA", WeatherManager.parseJsonOrNull(alarmData))
        if (rainRadarData != null) {
            // The radar timestamp advances whenever radar data was fetched, before its save result
            // is known.
            WeatherManager.lastUpdateTime = System.currentTimeMillis()
            updateResult.element = updateResult.element and
                    WeatherManager.saveJson("RAIN_RADAR_DATA", WeatherManager.parseJsonOrNull(rainRadarData))
        }
        withContext(Dispatchers.Main) {
            // Read on the main thread after all the saves, so the value includes the radar save.
            val success = updateResult.element
            if (!success) {
                WeatherManager.onRetrieveResult(false)
            } else {
                try {
                    // Key is per city, e.g. regionCodes "101" gives "101_LAST_UPDATE_TIME"; written
                    // only after all saves succeed.
                    KeyValueStore.getInstance("weather_load_config")
                        .putLong(regionCodes + "_LAST_UPDATE_TIME", System.currentTimeMillis())
                } catch (e: Throwable) {
                    // Rethrow only in debuggable builds; the result is cached
                    val cachedDebuggable = DebugState.debuggable
                    val debuggable = if (cachedDebuggable != null) {
                        cachedDebuggable
                    } else {
                        val packageManager = AppContextHolder.appContext.packageManager
                        val result = try {
                            (packageManager.getApplicationInfo(AppContextHolder.appContext.packageName, 0).flags and
                                    ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        } catch (e2: Throwable) {
                            // A failing lookup counts as not debuggable, and that false is cached
                            // as well.
                            false
                        }
                        DebugState.debuggable = result
                        result
                    }
                    // In non-debuggable builds the error is swallowed and success is still
                    // reported.
                    if (debuggable) {
                        throw e
                    }
                }
                WeatherManager.onRetrieveResult(success)
            }
        }
    }
}
