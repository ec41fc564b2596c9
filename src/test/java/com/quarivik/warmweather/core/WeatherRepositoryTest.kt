/*
 * Drives WeatherRepository's loaders on Robolectric against TestEnv's stub server. It checks the
 * requests sent, the JSON saved in the "weather_load_config" store, the per-region data read back,
 * the shared radar data and the broadcasts. setUp marks the run as the main process and registers
 * a receiver whose actions collect in received. Loads finish asynchronously, so tests poll with
 * TestEnv.waitUntil. load starts a loader and returns a reader for its answer, so two loads can
 * start before one wait. Later tests cut off the server or write the store by hand, to show init
 * rebuilding from the store and to pin down the parse rules.
 */
package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.oh.app.TestEnv
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WeatherRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls KeyValueStore.getInstance again instead of holding one instance.
     */
    private val store get() = KeyValueStore.getInstance("weather_load_config")
    private val received = mutableListOf<String>()
    private val bj = "101010100"
    private val sh = "101020100"

    @Before
    fun setUp() {
        // Tests start under the main process name; the first test later switches to the ":service"
        // name, and tearDown clears it.
        AppContextHolder.processName = app.packageName
        TestEnv.useStubServer()
        WeatherManager.lastUpdateTime = 0L
        // Records each action it hears; only the changed and failed actions are registered, and
        // tests count or clear this list.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received += intent.action!! }
        }
        app.registerReceiver(receiver, IntentFilter("weather.repository.ACTION_DATA_CHANGED").apply {
            addAction("weather.repository.ACTION_RETRIEVE_DATA_FAILED")
        })
    }

    @After
    fun tearDown() {
        AppContextHolder.processName = null
    }

    /** Runs a loader and waits for its callback: true = onSuccess, false = onFailure, null = no answer. */
    private fun load(code: String): () -> Boolean? {
        // Stays null until the loader calls back; the returned lambda reads it afresh on each
        // call, so waitUntil can poll it.
        var answer: Boolean? = null
        val callback = object : WeatherRepository.Callback {
            override fun onSuccess() { answer = true }
            override fun onFailure() { answer = false }
        }
        WeatherRepository.Loader().load(code, callback)
        return { answer }
    }

    @Test
    fun loadersFetchStoreRebuildAndBroadcast() {
        // Requests made before this point, such as any made at app start, are dropped so that only
        // these two loads are checked.
        val start = TestEnv.server.requests.size
        val bjAnswer = load(bj)
        val shAnswer = load(sh)
        assertTrue(TestEnv.waitUntil { bjAnswer() != null && shAnswer() != null })
        assertEquals(true, bjAnswer())
        assertEquals(true, shAnswer())
        val paths = TestEnv.server.requests.drop(start)
        // Only bj's three region requests are checked by path; radar is requested without a region
        // code.
        for (kind in listOf("realtime", "forecast", "alarms")) {
            assertTrue(kind, paths.contains("/api/v1/weather/$kind?region_codes=$bj"))
        }
        assertTrue(paths.contains("/api/v1/weather/radar"))
        // Both regions are kept in the stored forecast, and both are in the cache.
        val stored = JSONObject(store.getString("FORECAST_DATA", null)!!).getJSONObject("data")
        // Both codes in one stored forecast means the second load's save kept the first region's
        // entry.
        assertTrue(stored.has(bj) && stored.has(sh))
        val data = WeatherRepository.getWeatherData(bj)!!
        assertEquals("26", data.realtime!!.temperature)
        assertEquals("蓝色", data.alarmList.single().level)
        assertEquals("28", data.days2Forecast[0].maxTemperature)
        assertEquals("29", WeatherRepository.getWeatherData(sh)!!.realtime!!.temperature)
        // Radar is read from WeatherManager, not from a region's data; the expected three layers
        // come from the stub server's data.
        assertEquals(3, WeatherManager.rainRadarData!!.layers.size)
        assertTrue(WeatherRepository.getUpdateTime(bj) > 0)
        // Each region's rebuild broadcasts (app start may add one more).
        assertTrue(TestEnv.waitUntil { received.count { it == "weather.repository.ACTION_DATA_CHANGED" } >= 2 })

        // In :service a loader still hears success, and radar is not due again.
        AppContextHolder.processName = app.packageName + ":service"
        val before = TestEnv.server.requests.size
        val again = load(bj)
        assertTrue(TestEnv.waitUntil { again() != null })
        assertEquals(true, again())
        assertTrue(TestEnv.server.requests.drop(before).none { it.contains("radar") })
    }

    @Test
    fun failedFetchCallsFailureAndBroadcasts() {
        // A region code the stub server does not know ends in onFailure.
        val unknown = load("101999999")
        assertTrue(TestEnv.waitUntil { unknown() != null })
        assertEquals(false, unknown())

        // Points the base URL at port 1 on the loopback address, so requests cannot connect.
        TestEnv.useStubServer(mapOf("Application/Weather/BaseUrl" to "http://127.0.0.1:1"))
        val closed = load(bj)
        // received is not cleared between the two loads, so a count of two FAILED actions means
        // one broadcast for each failed load.
        assertTrue(TestEnv.waitUntil { closed() != null && received.count { it.endsWith("FAILED") } == 2 })
        assertEquals(false, closed())
        assertEquals(0L, WeatherRepository.getUpdateTime(bj))
    }

    @Test
    fun initRebuildsFromStoreWithoutNetwork() {
        // This load fills the store that init reads back later in this test.
        val loaded = load(bj)
        assertTrue(TestEnv.waitUntil { loaded() == true })
        // A restart: memory is empty and the server cannot be reached.
        WeatherManager.regionCache.clear()
        TestEnv.useStubServer(mapOf("Application/Weather/BaseUrl" to "http://127.0.0.1:1"))
        // The request count before init; the later check that it is unchanged shows that init made
        // no network call.
        val before = TestEnv.server.requests.size
        // Cleared so that the check below sees only the broadcasts sent by init.
        received.clear()

        WeatherRepository.init()
        assertTrue(TestEnv.waitUntil { WeatherRepository.getWeatherData(bj) != null && received.isNotEmpty() })
        val data = WeatherRepository.getWeatherData(bj)!!
        assertEquals("26", data.realtime!!.temperature)
        assertEquals("暴雨", data.alarmList.single().type)
        assertEquals(8, data.days15Forecast.size)
        assertEquals(3, WeatherManager.rainRadarData!!.layers.size)
        assertEquals(before, TestEnv.server.requests.size)
        assertTrue(received.all { it == "weather.repository.ACTION_DATA_CHANGED" })
    }

    @Test
    fun rebuildParseRules() {
        // Hand-written store: T1's realtime has only dateTime and T2's has only temperature; only
        // T1 has an alarm, that alarm has no publishTime, and the first radar layer has no time.
        store.putString("REALTIME_DATA", """{"code":0,"data":{"T1":{"realtime":{"dateTime":"2024-05-01T12:30:00"}},
            "T2":{"realtime":{"temperature":"18"}}}}""")
        store.putString("ALARM_DATA", """{"code":0,"data":{"T1":{"alarms":[{"title":"a","level":"蓝色"}]}}}""")
        store.putString("RAIN_RADAR_DATA", """{"code":0,"data":{"layers":[{"url":"u0"},{"time":"2024-05-01T12:00:00","url":"u1"}]}}""")
        // T1 has four 15-day entries with maxima 1 to 4. Dropping the first leaves 2 and 3 as
        // today and tomorrow. Its 40-day list has one day with both temperatures, one with a "-"
        // max and one empty object; T2's forecast is empty.
        store.putString("FORECAST_DATA", """{"code":0,"data":{"T2":{},"T1":{"weather":{"forecast":{
            "15Days":{"2024-04-30":{"maxTemperature":"1"},"2024-05-01":{"maxTemperature":"2"},
                      "2024-05-02":{"maxTemperature":"3"},"2024-05-03":{"maxTemperature":"4"}},
            "40Days":{"2024-05-01":{"maxTemperature":"20","minTemperature":"10"},"2024-05-02":{"maxTemperature":"-"},
                      "2024-05-03":{}}}}}}}""")
        WeatherRepository.init()
        // init rebuilds asynchronously, so the test waits until T1 appears.
        assertTrue(TestEnv.waitUntil { WeatherRepository.getWeatherData("T1") != null })
        val t1 = WeatherRepository.getWeatherData("T1")!!

        // The realtime time reads 12:30 as 12:30 (not 00:30).
        val time = Calendar.getInstance().apply { time = t1.realtime!!.time }
        assertEquals(12, time[Calendar.HOUR_OF_DAY])
        assertEquals(30, time[Calendar.MINUTE])
        // An alarm without publishTime and a radar layer without time are kept.
        assertEquals("蓝色", t1.alarmList.single().level)
        assertEquals(listOf("u0", "u1"), WeatherManager.rainRadarData!!.layers.map { it.url })
        // A region absent from ALARM_DATA keeps its realtime.
        val t2 = WeatherRepository.getWeatherData("T2")!!
        assertEquals("18", t2.realtime!!.temperature)
        // T2 is absent from ALARM_DATA, so its alarms are null rather than an empty list.
        assertNull(t2.alarms)
        // The 15-day list starts yesterday: the 2-day forecast is today and tomorrow.
        assertEquals(listOf("2", "3"), t1.days2Forecast.map { it.maxTemperature })

        // Missing 40-day temperatures stay "-", and the home card averages only the real ones.
        assertEquals(listOf("20", "-", "-"), t1.weather40Days.map { it.maxTemperature })
        val item = Days40ForecastItem(app).apply { dailyItems.addAll(t1.weather40Days) }
        val adapter = Adapter(arrayListOf<BaseItem>(item))
        // Inflated against a FrameLayout only for layout params, without attaching, so the item's
        // view holder can be built and bound outside a list.
        val view = LayoutInflater.from(app).inflate(item.getLayoutId(), FrameLayout(app), false)
        val holder = item.createViewHolder(view, adapter) as Days40ForecastItem.Days40ViewHolder
        // Binds position 0 with an empty payload list; this fills the average text checked next.
        item.bindViewHolder(adapter, holder, 0, mutableListOf())
        // Only the first day has both temperatures, so the average is (20 + 10) / 2 = 15.0; the
        // two "-" days add nothing.
        assertEquals(app.getString(com.oh.app.R.string.days40_temperature_average, 15.0), holder.binding.tvDays40TemperatureTrend.text.toString())
    }
}
