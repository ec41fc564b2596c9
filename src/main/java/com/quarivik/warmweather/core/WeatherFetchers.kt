/*
 * Each class is a suspend function of a CoroutineScope that joins HttpManager.baseUrl with one
 * weather API path and returns whatever WeatherManager.retrieveData answers for that URL. The
 * realtime and forecast fetchers put their region codes into the region_codes query parameter as
 * given.
 */
package com.quarivik.warmweather.core

import kotlinx.coroutines.CoroutineScope

// Fetchers of the weather API, shaped like RetrieveAlarmDataCoroutine; each answers the raw reply ("" on failure).

class FetchRealtimeDataCoroutine(private val regionCodes: String) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope) =
        WeatherManager.retrieveData("${HttpManager.baseUrl}/api/v1/weather/realtime?region_codes=$regionCodes")
}

class FetchForecastDataCoroutine(private val regionCodes: String) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope) =
        WeatherManager.retrieveData("${HttpManager.baseUrl}/api/v1/weather/forecast?region_codes=$regionCodes")
}

/**
 * Takes no region, so the radar URL has no query part.
 */
class FetchRainRadarCoroutine : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope) =
        WeatherManager.retrieveData("${HttpManager.baseUrl}/api/v1/weather/radar")
}
