package com.quarivik.warmweather.core

/** Weather kinds of the API's weather codes (national weather phenomenon codes, "00".."99"). */
enum class NewWeatherType(val codes: List<Int>, val keyword: String) {
    SUNNY(listOf(0), "晴"), CLOUDY(listOf(1), "多云"), OVERCAST(listOf(2), "阴"),
    SHOWER(listOf(3), "阵雨"), THUNDERSTORM(listOf(4, 5), "雷"), SLEET(listOf(6, 19), "雨夹雪"),
    LIGHT_RAIN(listOf(7, 21), "小雨"), MODERATE_RAIN(listOf(8, 22), "中雨"), HEAVY_RAIN(listOf(9, 23), "大雨"),
    STORM_RAIN(listOf(10, 11, 12, 24, 25), "暴雨"), SNOW_SHOWER(listOf(13), "阵雪"),
    LIGHT_SNOW(listOf(14, 26), "小雪"), MODERATE_SNOW(listOf(15, 27), "中雪"), HEAVY_SNOW(listOf(16, 17, 28), "大雪"),
    FOG(listOf(18, 32, 49, 57, 58), "雾"), DUST(listOf(20, 29, 30, 31), "沙"), HAZE(listOf(53, 54, 55, 56), "霾"),
    UNKNOWN(listOf(99), "");

    companion object {
        /** By code; an unknown code falls back to the text's keywords (longest match first). */
        fun from(type: String, text: String): NewWeatherType {
            val code = type.trim().toIntOrNull()
            values().firstOrNull { code != null && code in it.codes }?.let { return it }
            if (text.isEmpty()) return UNKNOWN
            return values().filter { it.keyword.isNotEmpty() && text.contains(it.keyword) }
                .maxByOrNull { it.keyword.length } ?: UNKNOWN
        }
    }
}
