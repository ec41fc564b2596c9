package com.quarivik.warmweather.core

class RetrieveAlarmDataCoroutine(private val regionCodes: String) {

    suspend operator fun invoke(): String {
        // regionCodes is inserted unencoded, so callers must pass it already URL-encoded.
        return WeatherManager.instance.fetch("https://api.weather-alerts.example/api/v1/weather/alarms?region_codes=$regionCodes")
    }
}
