/*
 * Keeps weather responses as JSON in the "weather_load_config" key-value store and rebuilds an
 * in-memory, per-region weather model from that stored JSON. A network update runs through
 * updateRegions, and its outcome is handed to onRetrieveResult. Success starts fetchAndNotify;
 * failure sends a package-restricted failure broadcast and calls every listener's onFailed.
 * fetchAndNotify reads the REALTIME_DATA, FORECAST_DATA, ALARM_DATA and RAIN_RADAR_DATA entries
 * and parses each into model objects. It attaches realtime weather and alarms to the forecast of
 * the same region code, then replaces regionCache and rainRadarData and notifies. saveJson writes
 * into the same store and merges each response's region into what is already saved under its key,
 * so later rebuilds see every region saved so far.
 */
package com.quarivik.warmweather.core

import android.content.Intent
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.min
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * 天气数据统一管理器
 */
object WeatherManager {

    // ── 内存缓存 ─────────────────────────────────────────────
    var regionCache = linkedMapOf<String, WeatherData>()
        /**
         * Only fetchAndNotify reassigns this, and it replaces the whole map in one step once a
         * rebuild is complete. Keys are forecast region codes in the order the parsed forecast
         * data yields them.
         */
        private set
    var rainRadarData: RainRadarData? = null
        /**
         * Null until the first rebuild finishes. After that, fetchAndNotify always sets a non-null
         * value, even when no radar JSON has been stored, because parseRainRadarData falls back to
         * "{}".
         */
        private set
    var lastUpdateTime = 0L

    // ── 观察者 ───────────────────────────────────────────────
    val listeners = linkedMapOf<Any, WeatherListener>()

    /**
     * Implemented by the values of listeners, which is keyed by an owner object, so putting a
     * second listener under the same key replaces the first. onUpdated is called on the main
     * thread after a rebuild. onFailed is called on whatever thread calls onRetrieveResult with
     * false.
     */
    interface WeatherListener {
        fun onUpdated()
        fun onFailed()
    }

    // ── 响应解析 ─────────────────────────────────────────────

    /** 解析 JSON 字符串，code == 0 时返回该对象，否则返回 null */
    fun parseJsonOrNull(rawJson: String): JSONObject? {
        // A missing "code" counts as -1, and malformed text is caught, so both give null. Example:
        // {"code":0,"data":{}} returns the object, while {"code":1} and {"data":{}} return null.
        // The empty string that retrieveData yields on failure also returns null.
        return try {
            val json = JSONObject(rawJson)
            val code = json.optInt("code", -1)
            if (code == 0) json else null
        } catch (e: Exception) {
            null
        }
    }

    /** 将接口返回的 JSON 保存到本地存储，非雷达数据按地区合并到已有的 "data" 中。返回是否已保存。 */
    // Regions refreshed at once (MainScreen) merge into the same stored value: one merge at a time.
    @Synchronized
    fun saveJson(storeKey: String, jsonObject: JSONObject?): Boolean {
        val store = KeyValueStore.getInstance("weather_load_config")
        // A null response, such as a rejected parseJsonOrNull result, leaves the stored value
        // untouched and reports false.
        if (jsonObject == null) return false
        // Radar data is not keyed by region, so each radar response replaces the previous one
        // whole.
        if (storeKey == "RAIN_RADAR_DATA") {
            store.putString(storeKey, jsonObject.toString())
            return true
        }
        // A response without a "data" object is not saved and reports false.
        val dataObj = jsonObject.optJSONObject("data") ?: return false
        // Only the first key under "data" is merged, so a response is expected to carry one
        // region. An empty "data" object is not saved (next() would throw).
        if (dataObj.length() == 0) return false
        val key = dataObj.keys().next()
        val existing = store.getString(storeKey, null)
        // The first save keeps the whole response, including its other top-level fields. Later
        // saves only change the region entry inside "data".
        if (existing == null) {
            store.putString(storeKey, jsonObject.toString())
        } else {
            // Merge by region: if the stored data holds regions A and B and the response carries
            // B, the result holds A and the new B. The stored top-level fields other than "data"
            // are kept as they were.
            val originJson = JSONObject(existing)
            val data = originJson.optJSONObject("data").put(key, dataObj.optJSONObject(key))
            store.putString(storeKey, originJson.put("data", data).toString())
        }
        return true
    }

    // ── 地区数据更新 ─────────────────────────────────────────

    fun updateRegions(regionCodes: String): Deferred<Boolean> {
        // The flag starts false. The update coroutine receives this holder, and the Deferred
        // resolves to whatever it holds once that coroutine returns, so the result stays false
        // unless the coroutine sets it.
        val isSuccess = Ref.BooleanRef()
        // Each call creates its own scope on the IO dispatcher, not tied to any lifecycle. The
        // caller sees the result only by awaiting the returned Deferred.
        return CoroutineScope(Dispatchers.IO).async {
            WeatherUpdateCoroutine(regionCodes, isSuccess).invoke(this)
            isSuccess.element
        }
    }

    /**
     * On success the rebuild is only launched here, so listeners hear onUpdated later. On failure
     * nothing is rebuilt and regionCache and rainRadarData stay as they were.
     */
    fun onRetrieveResult(success: Boolean) {
        if (success) {
            fetchAndNotify()
        } else {
            // 发送广播
            if (AppContextHolder.getCurrentProcessName() == AppContextHolder.appContext.packageName) {
                // Sent only when running in the process named after the package, and setPackage
                // limits delivery to this app's own receivers.
                val intent = Intent("weather.repository.ACTION_RETRIEVE_DATA_FAILED")
                intent.setPackage(AppContextHolder.appContext.packageName)
                AppContextHolder.appContext.sendBroadcast(intent)
            }
            // Unlike the broadcast, listeners are told in every process, synchronously on the
            // calling thread.
            listeners.values.forEach { it.onFailed() }
        }
    }

    /**
     * Rebuilds everything from the stored JSON rather than from a network response, so it also
     * works offline from whatever was last saved.
     */
    // Rebuilds run one at a time in launch order, so an older rebuild never replaces a newer cache.
    private val rebuildDispatcher = Dispatchers.IO.limitedParallelism(1)

    fun fetchAndNotify() {
        // Fire-and-forget: the caller is not told when the rebuild ends; only the broadcast and
        // the listeners are. Parsing starts from the four stored entries, so the result reflects
        // whatever is stored when each parse runs.
        CoroutineScope(rebuildDispatcher).launch {
            // 1. 解析实时数据
            val realtimeData = parseRealtimeData()
            // 2. 解析地区数据
            val regionCodesMap = parseRegionData()
            // 3. 解析预警数据
            val alarmData = parseAlarmRespond()
            // 4. 解析雷达图数据
            rainRadarData = parseRainRadarData()
            // 5. 合并
            for (code in regionCodesMap.keys) {
                // Only region codes present in the forecast data are kept; realtime or alarm
                // entries for other codes are dropped. A region listed in alarm data always gets a
                // non-null, possibly empty, alarm list, which enters this branch and also assigns
                // its realtime value, null included. When neither value exists, the region keeps
                // what WeatherData held after construction.
                val realtime = realtimeData[code]
                val alarms = alarmData[code]
                if (realtime != null || alarms != null) {
                    regionCodesMap[code]?.realtime = realtime
                    regionCodesMap[code]?.alarms = alarms
                }
            }
            // The new map is published only after all merging, so readers of regionCache never see
            // a partly merged map from this rebuild.
            regionCache = regionCodesMap

            // 6. 通知
            if (AppContextHolder.getCurrentProcessName() == AppContextHolder.appContext.packageName) {
                // Same process rule and package restriction as the failure broadcast in
                // onRetrieveResult.
                val intent = Intent("weather.repository.ACTION_DATA_CHANGED")
                intent.setPackage(AppContextHolder.appContext.packageName)
                AppContextHolder.appContext.sendBroadcast(intent)
            }
            // Iterates a copy of the listeners, so a listener can register or unregister from
            // inside onUpdated without disturbing the loop.
            withContext(Dispatchers.Main) { listeners.values.toList().forEach { it.onUpdated() } }
        }
    }

    // ── 网络请求 ────────────────────────────────────────────

    /** 请求指定地址，失败时返回空字符串 */
    suspend fun retrieveData(url: String): String {
        // Any exception, from building the request to reading the body, becomes the empty string,
        // as does a missing body, and parseJsonOrNull then rejects it. execute() blocks, and
        // nothing here switches dispatcher, so callers must already be off the main thread.
        val result = runCatching {
            // The X-Ark-Sign header value comes from HttpManager.createSign called with an empty
            // string, whatever the URL.
            val request = Request.Builder().url(url).header("X-Ark-Sign", HttpManager.createSign("")).build()
            val response = HttpManager.getClient().newCall(request).execute()
            response.body?.string() ?: ""
        }.getOrDefault("")
        return result
    }

    // ── 实时天气解析 ────────────────────────────────────────

    private fun parseRealtimeData(): Map<String, RealtimeWeather> {
        // If nothing is stored yet, this reads as "{}", which yields an empty result map.
        val json = KeyValueStore.getInstance("weather_load_config")
            .getString("REALTIME_DATA", "{}")
        val root = JsonParser.parse(ByteArrayInputStream(json?.toByteArray(Charsets.UTF_8)))
        val defaultMap = LinkedHashMap<String, Any>()
        // defaultMap is the shared empty fallback returned for every missing object along a lookup
        // path.
        val weatherMap = MapUtils.optMap(root, defaultMap, "data")
        val result = LinkedHashMap<String, RealtimeWeather>()

        for (regionCode in weatherMap.keys) {
            if (regionCode == null) continue
            // Each region's fields sit under <regionCode>.realtime.
            val regionMap = MapUtils.optMap(weatherMap, defaultMap, regionCode, "realtime")
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val detailFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            result[regionCode] = RealtimeWeather().apply {
                time = try {
                    // A missing dateTime makes this parse the empty string, which throws, so the
                    // time falls back to the moment of parsing. The pattern is read with the
                    // default locale and time zone.
                    val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        .parse(MapUtils.optString(regionMap, "", "dateTime"))
                    Calendar.getInstance().apply { time = date }.time
                } catch (e: Throwable) { Date() }

                // A missing temperature shows as "-"; most other missing strings show as empty.
                temperature = MapUtils.optString(regionMap, "-", "temperature")
                airPressure = MapUtils.optString(regionMap, "", "airPressure")
                humidity = MapUtils.optString(regionMap, "", "humidity")
                visibility = MapUtils.optString(regionMap, "", "visibility")
                cloudLevel = MapUtils.optString(regionMap, "", "cloudLevel")

                // A missing type is passed as "0", together with the text, to NewWeatherType.from.
                val type = MapUtils.optString(regionMap, "0", "weatherType", "type")
                val text = MapUtils.optString(regionMap, "", "weatherType", "text")
                weatherType = NewWeatherType.from(type, text)

                windDirection = MapUtils.optString(regionMap, "", "wind", "direction")
                windLevel = MapUtils.optString(regionMap, "-", "wind", "level")
                windSpeed = MapUtils.optString(regionMap, "", "wind", "speed")
            }
        }
        return result
    }

    // ── 地区预报解析 ────────────────────────────────────────

    private fun parseRegionData(): LinkedHashMap<String, WeatherData> {
        val json = KeyValueStore.getInstance("weather_load_config")
            .getString("FORECAST_DATA", "{}")
        val root = JsonParser.parse(ByteArrayInputStream(json?.toByteArray(Charsets.UTF_8)))
        val defaultMap = LinkedHashMap<String, Any>()
        val dataMap = MapUtils.optMap(root, defaultMap, "data")
        val result = LinkedHashMap<String, WeatherData>()

        for (regionCode in dataMap.keys) {
            if (regionCode == null) continue
            val regionMap = MapUtils.optMap(dataMap, defaultMap, regionCode)
            // One CalendarDataParser per region. Its formatter reads the 15-day and 40-day date
            // keys, and the same instance goes to the sun, moon, lunar and car-limit parsers.
            val parser = CalendarDataParser()
            val regionDefaultMap = LinkedHashMap<String, Any>()

            // 小时预报
            val hourlyMap = MapUtils.optMap(regionMap, regionDefaultMap, "weather", "forecast", "hourly")
            val weather24List = mutableListOf<HourlyForecast>()
            // Hourly entries are keyed by date-time and kept in the order the map yields them.
            hourlyMap.keys.forEach { dateTimeKey ->
                val item = MapUtils.optMap(hourlyMap, regionDefaultMap, dateTimeKey)
                weather24List.add(HourlyForecast().apply {
                    // hour is the hour of day, 0 to 23, in the default time zone; a key ending in
                    // T14:00:00 gives "14".
                    val dt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(dateTimeKey)
                    val cal = Calendar.getInstance().apply { time = dt }
                    hour = cal.get(Calendar.HOUR_OF_DAY).toString()
                    temperature = MapUtils.optString(item, "-", "temperature")
                    airPressure = MapUtils.optString(item, "", "airPressure")
                    humidity = MapUtils.optString(item, "", "humidity")
                    visibility = MapUtils.optString(item, "", "visibility")
                    cloudLevel = MapUtils.optString(item, "", "cloudLevel")
                    val dayType = MapUtils.optString(item, "0", "weatherType", "type")
                    val dayText = MapUtils.optString(item, "", "weatherType", "text")
                    weatherType = NewWeatherType.from(dayType, dayText)
                    windDirection = MapUtils.optString(item, "", "wind", "direction")
                    windLevel = MapUtils.optString(item, "-", "wind", "level")
                    windSpeed = MapUtils.optString(item, "", "wind", "speed")
                    // 没有风力等级时由风速估算
                    if (windLevel == "-") {
                        try {
                            // Example: windSpeed "36" gives 36 × 1000 / 3600 = 10, halved to 5, so
                            // windLevel becomes "5". An empty or non-numeric speed throws
                            // NumberFormatException, which is swallowed and leaves "-".
                            val speedMs = (windSpeed.toFloat() * 1000f / 3600f / 2f).toInt()
                            windLevel = speedMs.toString()
                        } catch (e: Exception) {}
                    }
                })
            }

            // 两天预报及15天预报
            val days2List = mutableListOf<DayForecast>()
            val days15List = mutableListOf<Day15Item>()
            // A single pass over "15Days" fills two lists. Entries 2 and 3 (today, tomorrow)
            // also become the short forecast, and every entry goes into the 15-day list.
            MapUtils.optMap(regionMap, regionDefaultMap, "weather", "forecast", "15Days").let { daysMap ->
                var index = 0
                for (dateKey in daysMap.keys) {
                    val item = MapUtils.optMap(daysMap, regionDefaultMap, dateKey)
                    // index only grows, so this is true for entries 2 and 3 only (entry 1 is yesterday), and
                    // days2List never holds more than two items.
                    if (index in 1..2) {
                        days2List.add(DayForecast().apply {
                            // parser.formatter reads the date key. A null parse result becomes
                            // epoch time 0, and an exception becomes the current time; the 15-day
                            // and 40-day items below use the same rule.
                            date = try {
                                val parsed = parser.formatter.parse(dateKey)
                                Date(parsed?.time ?: 0L)
                            } catch (e: Throwable) { Date() }
                            maxTemperature = MapUtils.optString(item, "-", "maxTemperature")
                            minTemperature = MapUtils.optString(item, "-", "minTemperature")
                            val dayType = MapUtils.optString(item, "0", "dayWeatherType", "type")
                            val dayText = MapUtils.optString(item, "", "dayWeatherType", "text")
                            dayWeather = NewWeatherType.from(dayType, dayText)
                            val nightType = MapUtils.optString(item, "0", "nightWeatherType", "type")
                            val nightText = MapUtils.optString(item, "", "nightWeatherType", "text")
                            nightWeather = NewWeatherType.from(nightType, nightText)
                            feelTemperature = MapUtils.optString(item, "-", "feelTemperature")
                            airPressure = MapUtils.optString(item, "", "airPressure")
                            humidity = MapUtils.optString(item, "", "humidity")
                            visibility = MapUtils.optString(item, "", "visibility")
                            cloudLevel = MapUtils.optString(item, "", "cloudLevel")
                            windDirection = MapUtils.optString(item, "", "wind", "direction")
                            windLevel = MapUtils.optString(item, "-", "wind", "level")
                            windSpeed = MapUtils.optString(item, "", "wind", "speed")
                        })
                    }
                    // Added for every entry whatever the index, with no cap on the count, unlike
                    // the 40-day list below.
                    days15List.add(Day15Item().apply {
                        date = try {
                            val parsed = parser.formatter.parse(dateKey)
                            Date(parsed?.time ?: 0L)
                        } catch (e: Throwable) { Date() }
                        maxTemperature = MapUtils.optString(item, "-", "maxTemperature")
                        minTemperature = MapUtils.optString(item, "-", "minTemperature")
                        val dayType = MapUtils.optString(item, "0", "dayWeatherType", "type")
                        val dayText = MapUtils.optString(item, "", "dayWeatherType", "text")
                        dayWeather = NewWeatherType.from(dayType, dayText)
                        val nightType = MapUtils.optString(item, "0", "nightWeatherType", "type")
                        val nightText = MapUtils.optString(item, "", "nightWeatherType", "text")
                        nightWeather = NewWeatherType.from(nightType, nightText)
                        feelTemperature = MapUtils.optString(item, "-", "feelTemperature")
                        airPressure = MapUtils.optString(item, "", "airPressure")
                        humidity = MapUtils.optString(item, "", "humidity")
                        // precip and rainfall are read only for the 15-day items; DayForecast does
                        // not receive them here.
                        precip = MapUtils.optString(item, "", "precip")
                        rainfall = MapUtils.optString(item, "", "rainfall")
                        visibility = MapUtils.optString(item, "", "visibility")
                        cloudLevel = MapUtils.optString(item, "", "cloudLevel")
                        windDirection = MapUtils.optString(item, "", "wind", "direction")
                        windLevel = MapUtils.optString(item, "-", "wind", "level")
                        windSpeed = MapUtils.optString(item, "", "wind", "speed")
                    })
                    index++
                }
            }

            // 40天预报
            val days40List = mutableListOf<Day40Item>()
            MapUtils.optMap(regionMap, regionDefaultMap, "weather", "forecast", "40Days").let { map ->
                for (dateKey in map.keys) {
                    val item = MapUtils.optMap(map, regionDefaultMap, dateKey)
                    days40List.add(Day40Item().apply {
                        date = try {
                            val parsed = parser.formatter.parse(dateKey)
                            Date(parsed?.time ?: 0L)
                        } catch (e: Throwable) { Date() }
                        maxTemperature = MapUtils.optString(item, "-", "maxTemperature")
                        minTemperature = MapUtils.optString(item, "-", "minTemperature")
                        // 40-day items carry one weatherType rather than separate day and night
                        // types.
                        val dayType = MapUtils.optString(item, "0", "weatherType", "type")
                        val dayText = MapUtils.optString(item, "", "weatherType", "text")
                        weather = NewWeatherType.from(dayType, dayText)
                        feelTemperature = MapUtils.optString(item, "-", "feelTemperature")
                        airPressure = MapUtils.optString(item, "", "airPressure")
                        humidity = MapUtils.optString(item, "", "humidity")
                        visibility = MapUtils.optString(item, "", "visibility")
                        cloudLevel = MapUtils.optString(item, "", "cloudLevel")
                        windDirection = MapUtils.optString(item, "", "wind", "direction")
                        windLevel = MapUtils.optString(item, "-", "wind", "level")
                        windSpeed = MapUtils.optString(item, "", "wind", "speed")
                    })
                }
            }
            // Keeps at most the first 40 entries in map order: 45 entries give 40, and 12 stay 12.
            // The sublist is copied, so the result does not view the longer list.
            val allDays40 = if (days40List.size > 40) ArrayList(days40List.subList(0, 40)) else days40List

            // 生活指数
            val lifeIndexMap = MapUtils.optMap(regionMap, regionDefaultMap, "weather", "lifeSuggestion")
            val lifeIndexList = parseLifeIndexData(lifeIndexMap)

            // AQI
            val aqiMap = MapUtils.optMap(regionMap, regionDefaultMap, "aqi")
            // Missing sections under "aqi" give empty lists and placeholder strings, never null.
            val airQuality = parseAqiData(aqiMap)

            // 日升日落
            val sunMap = MapUtils.optMap(regionMap, regionDefaultMap, "sun")
            val sunList = parseSunData(sunMap, parser)

            // 月亮
            val moonMap = MapUtils.optMap(regionMap, regionDefaultMap, "moon")
            val moonList = parseMoonData(moonMap, parser)

            // 老黄历
            val lunarMap = MapUtils.optMap(regionMap, regionDefaultMap, "chineseCalendar")
            val lunarData = parseLunarData(lunarMap, parser)

            // 限行
            val carLimitMap = MapUtils.optMap(regionMap, regionDefaultMap, "drivingRestriction")
            val carLimitRegion = parseCarLimitData(carLimitMap, parser)

            // realtime and alarms are not set here; fetchAndNotify attaches them afterwards.
            result[regionCode] = WeatherData(
                days2Forecast = days2List,
                weather24Hours = weather24List,
                days15Forecast = days15List,
                weather40Days = allDays40,
                lifeIndexes = lifeIndexList,
                airQuality = airQuality,
                sun = sunList,
                moon = moonList,
                lunarData = lunarData,
                carLimitRegion = carLimitRegion
            )
        }
        return result
    }

    // ── 生活指数解析 ────────────────────────────────────────

    private fun parseLifeIndexData(map: Map<String, Any>): List<LifeIndexData> {
        val list = mutableListOf<LifeIndexData>()
        map.keys.forEach { key ->
            // 未知类型按空调指数处理
            val type = when (key) {
                LifeIndexType.AC.key -> LifeIndexType.AC
                LifeIndexType.AIR_POLLUTION.key -> LifeIndexType.AIR_POLLUTION
                LifeIndexType.AIRING.key -> LifeIndexType.AIRING
                LifeIndexType.ALLERGY.key -> LifeIndexType.ALLERGY
                LifeIndexType.BEER.key -> LifeIndexType.BEER
                LifeIndexType.BOATING.key -> LifeIndexType.BOATING
                LifeIndexType.CAR_WASHING.key -> LifeIndexType.CAR_WASHING
                LifeIndexType.CHILL.key -> LifeIndexType.CHILL
                LifeIndexType.COMFORT.key -> LifeIndexType.COMFORT
                LifeIndexType.DATING.key -> LifeIndexType.DATING
                LifeIndexType.DRESSING.key -> LifeIndexType.DRESSING
                LifeIndexType.FISHING.key -> LifeIndexType.FISHING
                LifeIndexType.FLU.key -> LifeIndexType.FLU
                LifeIndexType.HAIR_DRESSING.key -> LifeIndexType.HAIR_DRESSING
                LifeIndexType.KITE_FLYING.key -> LifeIndexType.KITE_FLYING
                LifeIndexType.MAKEUP.key -> LifeIndexType.MAKEUP
                LifeIndexType.MOOD.key -> LifeIndexType.MOOD
                LifeIndexType.MORNING_SPORT.key -> LifeIndexType.MORNING_SPORT
                LifeIndexType.NIGHT_LIFE.key -> LifeIndexType.NIGHT_LIFE
                LifeIndexType.ROAD_CONDITION.key -> LifeIndexType.ROAD_CONDITION
                LifeIndexType.SHOPPING.key -> LifeIndexType.SHOPPING
                LifeIndexType.SPORT.key -> LifeIndexType.SPORT
                LifeIndexType.SUNSCREEN.key -> LifeIndexType.SUNSCREEN
                LifeIndexType.TRAFFIC.key -> LifeIndexType.TRAFFIC
                LifeIndexType.TRAVEL.key -> LifeIndexType.TRAVEL
                LifeIndexType.UMBRELLA.key -> LifeIndexType.UMBRELLA
                LifeIndexType.UV.key -> LifeIndexType.UV
                else -> LifeIndexType.AC
            }
            val title = MapUtils.optString(map, "", key, "title")
            val desc = MapUtils.optString(map, "", key, "desc")
            // Entries missing a title or desc are dropped. Several keys can resolve to AC, so the
            // list may hold more than one AC item.
            if (desc.isNotEmpty() && title.isNotEmpty()) {
                list.add(LifeIndexData(type, title, desc))
            }
        }
        return list
    }

    // ── AQI 解析 ──────────────────────────────────────────

    private fun parseAqiData(map: Map<String, Any>): AqiData {
        // All five parts read from the same "aqi" map, each under its own key: realtime, daily,
        // hourly, stations and rank.
        val realtime = parseRealtimeAqiData(map)
        val daily = parseDailyAqiData(map)
        val hourly = parseHourlyAqiData(map)
        val stations = parseStationAqiData(map)
        val rank = parseRankAqiData(map)
        return AqiData(realtime, daily, hourly, stations, rank)
    }

    private fun parseRealtimeAqiData(map: Map<String, Any>): RealtimeAqi {
        return RealtimeAqi().apply {
            // A missing aqi shows as "-", and missing pollutant values show as empty strings.
            aqi = MapUtils.optString(map, "-", "realtime", "aqi")
            pm25 = MapUtils.optString(map, "", "realtime", "pm25")
            pm10 = MapUtils.optString(map, "", "realtime", "pm10")
            so2 = MapUtils.optString(map, "", "realtime", "so2")
            no2 = MapUtils.optString(map, "", "realtime", "no2")
            co = MapUtils.optString(map, "", "realtime", "co")
            o3 = MapUtils.optString(map, "", "realtime", "o3")
        }
    }

    private fun parseDailyAqiData(map: Map<String, Any>): List<AqiForecastData> {
        val list = mutableListOf<AqiForecastData>()
        // AqiConverter supplies the date patterns: dailyFormat here and hourlyFormat for the
        // hourly list. A null parse gives epoch 0, and a thrown one gives the current time.
        val parser = AqiConverter()
        val defaultMap = LinkedHashMap<String, Any>()
        MapUtils.optMap(map, defaultMap, "daily").let { dailyMap ->
            for (key in dailyMap.keys) {
                val item = MapUtils.optMap(dailyMap, defaultMap, key)
                list.add(AqiForecastData().apply {
                    try {
                        val dt = parser.dailyFormat.parse(key)
                        date = Date(dt?.time ?: 0L)
                    } catch (e: Throwable) { date = Date() }
                    aqi = MapUtils.optString(item, "-", "aqi")
                    pm25 = MapUtils.optString(item, "", "pm25")
                    pm10 = MapUtils.optString(item, "", "pm10")
                    so2 = MapUtils.optString(item, "", "so2")
                    no2 = MapUtils.optString(item, "", "no2")
                    co = MapUtils.optString(item, "", "co")
                    o3 = MapUtils.optString(item, "", "o3")
                })
            }
        }
        return list
    }

    private fun parseHourlyAqiData(map: Map<String, Any>): List<HourlyAqi> {
        val list = mutableListOf<HourlyAqi>()
        val parser = AqiConverter()
        val defaultMap = LinkedHashMap<String, Any>()
        MapUtils.optMap(map, defaultMap, "hourly").let { hourlyMap ->
            for (key in hourlyMap.keys) {
                val item = MapUtils.optMap(hourlyMap, defaultMap, key)
                list.add(HourlyAqi().apply {
                    try {
                        val dt = parser.hourlyFormat.parse(key)
                        date = Date(dt?.time ?: 0L)
                    } catch (e: Throwable) { date = Date() }
                    aqi = MapUtils.optString(item, "-", "aqi")
                    pm25 = MapUtils.optString(item, "", "pm25")
                    pm10 = MapUtils.optString(item, "", "pm10")
                    so2 = MapUtils.optString(item, "", "so2")
                    no2 = MapUtils.optString(item, "", "no2")
                    co = MapUtils.optString(item, "", "co")
                    o3 = MapUtils.optString(item, "", "o3")
                })
            }
        }
        return list
    }

    private fun parseStationAqiData(map: Map<String, Any>): List<AqiCityItem> {
        val list = mutableListOf<AqiCityItem>()
        // The cast is unchecked, so every element of "stations" must be a JSON object. A missing
        // list gives an empty result.
        @Suppress("UNCHECKED_CAST")
        val stations = MapUtils.optList(map, ArrayList<Any>(), "stations") as List<Map<String, Any?>>
        stations.forEach { station ->
            list.add(AqiCityItem().apply {
                aqi = MapUtils.optString(station, "-", "aqi")
                pm25 = MapUtils.optString(station, "", "pm25")
                pm10 = MapUtils.optString(station, "", "pm10")
                so2 = MapUtils.optString(station, "", "so2")
                no2 = MapUtils.optString(station, "", "no2")
                co = MapUtils.optString(station, "", "co")
                o3 = MapUtils.optString(station, "", "o3")
                stationName = MapUtils.optString(station, "", "stationName")
                latitude = MapUtils.optString(station, "", "latitude")
                longitude = MapUtils.optString(station, "", "longitude")
            })
        }
        return list
    }

    private fun parseRankAqiData(map: Map<String, Any>): List<AqiRank> {
        val list = mutableListOf<AqiRank>()
        // Same rule for "rank": each element must be an object, and a missing list gives an empty
        // result.
        @Suppress("UNCHECKED_CAST")
        val ranks = MapUtils.optList(map, ArrayList<Any>(), "rank") as List<Map<String, Any?>>
        ranks.forEach { rank ->
            list.add(AqiRank().apply {
                aqi = MapUtils.optString(rank, "-", "aqi")
                cityId = MapUtils.optString(rank, "", "cityId")
                cityName = MapUtils.optString(rank, "", "cityName")
                cityPath = MapUtils.optString(rank, "", "cityPath")
            })
        }
        return list
    }

    // ── 日升日落解析 ────────────────────────────────────────

    private fun parseSunData(map: Map<String, Any>, parser: CalendarDataParser): List<SunItem> {
        val list = mutableListOf<SunItem>()
        val defaultMap = LinkedHashMap<String, Any>()
        // Each key is a date read with the shared parser's formatter. Rise and set times are kept
        // as the stored strings.
        map.keys.forEach { key ->
            val date = try {
                val dt = parser.formatter.parse(key)
                Date(dt?.time ?: 0L)
            } catch (e: Throwable) { Date() }
            val item = MapUtils.optMap(map, defaultMap, key)
            val riseTime = MapUtils.optString(item, "", "riseTime")
            val setTime = MapUtils.optString(item, "", "setTime")
            list.add(SunItem(
                date = date,
                riseTime = riseTime,
                setTime = setTime
            ))
        }
        return list
    }

    // ── 月亮解析 ────────────────────────────────────────────

    private fun parseMoonData(map: Map<String, Any>, parser: CalendarDataParser): List<MoonItem> {
        // Moon, lunar and car-limit parsing are delegated whole to the CalendarDataParser built
        // for this region.
        return parser.parseMoonData(map)
    }

    // ── 老黄历解析 ──────────────────────────────────────────

    private fun parseLunarData(map: Map<String, Any>, parser: CalendarDataParser): LunarData? {
        // May return null, and WeatherData receives it as is.
        return parser.parseLunarData(map)
    }

    // ── 限行解析 ────────────────────────────────────────────

    private fun parseCarLimitData(map: Map<String, Any>, parser: CalendarDataParser): List<CarLimitData> {
        return parser.parseCarLimitData(map)
    }

    // ── 预警解析 ────────────────────────────────────────

    private fun parseAlarmRespond(): Map<String, List<WeatherAlarm>> {
        val json = KeyValueStore.getInstance("weather_load_config")
            .getString("ALARM_DATA", "{}")
        val root = JsonParser.parse(ByteArrayInputStream(json?.toByteArray(Charsets.UTF_8)))
        val dataMap = MapUtils.optMap(root, LinkedHashMap<String, Any>(), "data")
        val result = linkedMapOf<String, List<WeatherAlarm>>()
        dataMap.keys.forEach { regionCode ->
            if (regionCode == null) return@forEach
            // Alarms are read from <regionCode>.alarms. A region without an alarms list still gets
            // an entry, which is an empty list.
            val regionListMap = MapUtils.optList(dataMap, ArrayList<Any>(), regionCode, "alarms")
            val alarms = regionListMap.map { item ->
                val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                @Suppress("UNCHECKED_CAST")
                val alarmMap = item as Map<String, Any?>
                WeatherAlarm(
                    title = MapUtils.optString(alarmMap, "", "title"),
                    type = MapUtils.optString(alarmMap, "", "type"),
                    level = MapUtils.optString(alarmMap, "", "level"),
                    desc = MapUtils.optString(alarmMap, "", "desc"),
                    publishTime = runCatching { parser.parse(MapUtils.optString(alarmMap, "", "publishTime")) }.getOrNull() ?: Date()
                )
            }
            result[regionCode] = ArrayList(alarms)
        }
        return result
    }

    // ── 雷达数据解析 ────────────────────────────────

    private fun parseRainRadarData(): RainRadarData {
        // With nothing stored, this still builds a value: an empty description, the current time,
        // precip 0, empty intensity and layers, and layersJson {"data":[]}.
        val json = KeyValueStore.getInstance("weather_load_config")
            .getString("RAIN_RADAR_DATA", "{}")
        val root = JsonParser.parse(ByteArrayInputStream(json?.toByteArray(Charsets.UTF_8)))
        val dataMap = MapUtils.optMap(root, LinkedHashMap<String, Any>(), "data")
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        // The description is read from the "des" key.
        val desc = MapUtils.optString(dataMap, "", "des")
        val timeUpdated = try {
            parser.parse(MapUtils.optString(dataMap, "", "timeUpdated"))
        } catch (e: Exception) { Date() }
        val intensity = ArrayList(MapUtils.optList(dataMap, emptyList<Any>(), "intensity"))
        // precip defaults to 0 when absent.
        val precip = MapUtils.optInt(dataMap, 0, "precip")
        @Suppress("UNCHECKED_CAST")
        val layerMaps = MapUtils.optList(dataMap, emptyList<Any>(), "layers") as List<Map<String, Any?>>
        val layers = mutableListOf<RadarLayer>()
        val layersJson = JSONObject()
        val jsonArray = JSONArray()
        // 最多取 21 帧雷达图
        val maxSize = min(21, layerMaps.size)
        for (index in 0 until maxSize) {
            val item = layerMaps[index]
            val time = MapUtils.optString(item, "", "time")
            val url = MapUtils.optString(item, "", "url")
            // A layer time that fails to parse becomes the current time.
            val layer = RadarLayer(
                date = runCatching { parser.parse(time) }.getOrNull() ?: Date(),
                url = url
            )
            layers.add(layer)
            // layersJson mirrors only the URLs of the kept layers, in order, as
            // {"data":[{"url":...},...]}.
            jsonArray.put(JSONObject().apply { put("url", layer.url) })
        }
        layersJson.put("data", jsonArray)

        return RainRadarData(
            des = desc,
            timeUpdated = timeUpdated,
            precip = precip,
            intensity = intensity,
            layers = layers,
            layersJson = layersJson.toString()
        )
    }
}
