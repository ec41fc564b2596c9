/*
 * Turns loosely typed maps into lunar, moon and car-limit records, parsing dates with the shared
 * yyyy-MM-dd formatter. A date that fails to parse falls back to the current time instead of
 * throwing, so every entry still yields a record.
 */
package com.quarivik.warmweather.core

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarDataParser {
    /**
     * Shared by all three parse methods, so its pattern must match both the "date" field and the
     * map keys they receive.
     */
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val fullFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    fun parseLunarData(map: Map<String, Any?>): LunarData {
        val date = runCatching {
            // parse throws on text not in yyyy-MM-dd form, and runCatching turns that into the
            // current Date. The ?: 0L branch covers a null result by using the epoch.
            Date(formatter.parse(map.optString( "", "date"))?.time ?: 0L)
        }.getOrElse { Date() }
        val lunarDate = map.optString( "", "lunarDate")
        val solarTerm = map.optString( "", "solarTerm")
        val eraYear = map.optString( "", "eraYear")
        val eraMonth = map.optString( "", "eraMonth")
        val eraDay = map.optString( "", "eraDay")
        val zodiac = map.optString( "", "zodiac")
        return LunarData(date, lunarDate, solarTerm, zodiac, eraYear, eraMonth, eraDay)
    }

    fun parseMoonData(map: Map<String, Any?>): ArrayList<MoonItem> {
        val tempMap: MutableMap<String, Any?> = mutableMapOf()
        val result: ArrayList<MoonItem> = arrayListOf()
        // Builds one MoonItem per map entry, in the map's iteration order. The key is the date,
        // and the entry's value is fetched again through optMap with that key.
        map.forEach { (key, _) ->
            val date = runCatching {
                Date(formatter.parse(key)?.time ?: 0L)
            }.getOrElse { Date() }
            val dateMap = map.optMap( tempMap, key)
            val riseTime = dateMap.optString( "", "riseTime")
            val setTime = dateMap.optString( "", "setTime")
            val phaseName = dateMap.optString( "", "phaseName")
            val phaseValue = dateMap.optString( "0", "phaseValue")
            result.add(MoonItem(date, riseTime, setTime, phaseName, phaseValue))
        }
        return result
    }

    fun parseCarLimitData(map: Map<String, Any?>): ArrayList<CarLimitData> {
        val result: ArrayList<CarLimitData> = arrayListOf()
        map.forEach { (key, _) ->
            val date = runCatching {
                Date(formatter.parse(key)?.time ?: 0L)
            }.getOrElse { Date() }
            val calendar = Calendar.getInstance()
            // Moves the calendar to yesterday in local time and compares at day granularity
            // through the yyyyMMdd format. An entry dated yesterday is dropped, while one whose
            // key failed to parse is dated now and is kept.
            calendar.add(Calendar.DATE, -1)
            val dateFormatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

            if (dateFormatter.format(date) == dateFormatter.format(calendar.time)) {
                // skip yesterday's information
                return@forEach
            }
            val penalty = map.optString( "", key, "panaltyDesc")
            val region = map.optString( "", key, "region")
            val remarks = map.optString( "", key, "rules")
            val typeDesc = map.optString( "", key, "typeDesc")
            val plates = ArrayList(map.optList<List<String>>(emptyList(), key, "plates"))
            result.add(
                CarLimitData(date, penalty, region, remarks, plates, typeDesc)
            )
        }
        return result
    }
}
