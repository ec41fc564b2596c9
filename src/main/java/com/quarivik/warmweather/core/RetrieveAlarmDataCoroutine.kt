/*
 * Suspending function that requests weather alarms for the stored region codes from the base URL;
 * the scope argument is unused.
 */
package com.quarivik.warmweather.core

import kotlinx.coroutines.CoroutineScope

class RetrieveAlarmDataCoroutine(private val regionCodes: String) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        return WeatherManager.retrieveData("${HttpManager.baseUrl}/api/v1/weather/alarms?region_codes=$regionCodes")
    }
}
