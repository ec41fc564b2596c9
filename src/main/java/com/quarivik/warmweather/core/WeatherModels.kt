/*
 * WeatherManager fills these holders from the weather API, and WeatherData gathers one region's
 * lists, with realtime and alarms set after construction. WeatherValues and AqiValues give their
 * subclasses shared string fields: temperatures, aqi and windLevel start at "-", and the other
 * readings start empty. The per-item classes are Serializable, while WeatherData, AqiData,
 * RainRadarData and AqiConverter are not.
 */
package com.quarivik.warmweather.core

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Models WeatherManager builds from the weather API payloads (field names = payload keys).

class WeatherData(
    val days2Forecast: List<DayForecast>,
    val weather24Hours: List<HourlyForecast>,
    val days15Forecast: List<Day15Item>,
    val weather40Days: List<Day40Item>,
    val lifeIndexes: List<LifeIndexData>,
    val airQuality: AqiData,
    val sun: List<SunItem>,
    val moon: List<MoonItem>,
    val lunarData: LunarData?,
    val carLimitRegion: List<CarLimitData>
) {
    /**
     * Both start null, so a WeatherData read before they are set has no realtime reading and no
     * alarms.
     */
    var realtime: RealtimeWeather? = null
    var alarms: List<WeatherAlarm>? = null

    /**
     * Builds a new ArrayList on every read, empty when alarms is null, so adding to it leaves
     * alarms unchanged.
     */
    val alarmList get() = ArrayList(alarms.orEmpty())
}

open class WeatherValues : Serializable {
    var airPressure = ""
    var humidity = ""
    var visibility = ""
    var cloudLevel = ""
    var windDirection = ""
    var windLevel = "-"
    var windSpeed = ""
}

class RealtimeWeather : WeatherValues() {
    var time = Date()
    var temperature = "-"
    var weatherType = NewWeatherType.UNKNOWN
}

class HourlyForecast : WeatherValues() {
    var hour = ""
    var temperature = "-"
    var weatherType = NewWeatherType.UNKNOWN
}

/**
 * Open so that Day15Item can add precip and rainfall to the two-day fields.
 */
open class DayForecast : WeatherValues() {
    var date = Date()
    var maxTemperature = "-"
    var minTemperature = "-"
    var feelTemperature = "-"
    var dayWeather = NewWeatherType.UNKNOWN
    var nightWeather = NewWeatherType.UNKNOWN
}

class Day15Item : DayForecast() {
    var precip = ""
    var rainfall = ""
}

/**
 * Extends WeatherValues rather than DayForecast, so a 40-day item has a single weather type in
 * place of day and night ones.
 */
class Day40Item : WeatherValues() {
    var date = Date()
    var maxTemperature = "-"
    var minTemperature = "-"
    var feelTemperature = "-"
    var weather = NewWeatherType.UNKNOWN
}

data class LifeIndexData(val type: LifeIndexType, val title: String, val desc: String) : Serializable

/**
 * key is the camelCase spelling of each constant, e.g. CAR_WASHING carries "carWashing".
 */
enum class LifeIndexType(val key: String) {
    AC("ac"), AIR_POLLUTION("airPollution"), AIRING("airing"), ALLERGY("allergy"), BEER("beer"),
    BOATING("boating"), CAR_WASHING("carWashing"), CHILL("chill"), COMFORT("comfort"), DATING("dating"),
    DRESSING("dressing"), FISHING("fishing"), FLU("flu"), HAIR_DRESSING("hairDressing"),
    KITE_FLYING("kiteFlying"), MAKEUP("makeup"), MOOD("mood"), MORNING_SPORT("morningSport"),
    NIGHT_LIFE("nightLife"), ROAD_CONDITION("roadCondition"), SHOPPING("shopping"), SPORT("sport"),
    SUNSCREEN("sunscreen"), TRAFFIC("traffic"), TRAVEL("travel"), UMBRELLA("umbrella"), UV("uv")
}

open class AqiValues : Serializable {
    var aqi = "-"
    var pm25 = ""
    var pm10 = ""
    var so2 = ""
    var no2 = ""
    var co = ""
    var o3 = ""
}

class RealtimeAqi : AqiValues()

class AqiForecastData : AqiValues() {
    var date = Date()
    /**
     * A getter over aqi, so it follows any later change to aqi and cannot be set on its own.
     */
    val value get() = aqi
}

class HourlyAqi : AqiValues() {
    var date = Date()
}

/** A monitoring station; `distance` (km, text) is filled by the AQI screen from the current location. */
class AqiCityItem : AqiValues() {
    var stationName = ""
    var latitude = ""
    var longitude = ""
    var distance = ""
}


/**
 * Not an AqiValues: a rank entry carries only the aqi text and the city's identity, not the
 * pollutant readings.
 */
class AqiRank : Serializable {
    var aqi = "-"
    var cityId = ""
    var cityName = ""
    var cityPath = ""
}

/** Date formats of the AQI payload keys; one instance per thread. */
class AqiConverter {
    val dailyFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * The pattern has a literal T and no zone field, so parsed times are read in the JVM's default
     * time zone.
     */
    val hourlyFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
}

class AqiData(
    val realtime: RealtimeAqi,
    val daily: List<AqiForecastData>,
    val hourly: List<HourlyAqi>,
    val stations: List<AqiCityItem>,
    val rank: List<AqiRank>
)

data class SunItem(val date: Date, val riseTime: String, val setTime: String) : Serializable

data class MoonItem(
    val date: Date, val riseTime: String, val setTime: String, val phaseName: String, val phaseValue: String
) : Serializable

data class CarLimitData(
    val date: Date, val penalty: String, val region: String, val remarks: String,
    val plates: ArrayList<String>, val typeDesc: String
) : Serializable


data class WeatherAlarm(
    val title: String, val type: String, val level: String, val desc: String, val publishTime: Date
) : Serializable

data class RadarLayer(val date: Date, val url: String) : Serializable

/**
 * timeUpdated may be null, intensity holds values of any type, and the layers arrive both as a
 * parsed list and as the layersJson string.
 */
class RainRadarData(
    val des: String,
    val timeUpdated: Date?,
    val precip: Int,
    val intensity: List<Any?>,
    val layers: List<RadarLayer>,
    val layersJson: String
)
