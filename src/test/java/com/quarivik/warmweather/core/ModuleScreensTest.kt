/*
 * Tests the screens reached from home cards with the server set up in setUp. The cases cover the
 * 40-day card with its calendar paging, ad and temperature trend; the horoscope card and its sign
 * rules; and the realtime card's entries. Those entries are the lunar calendar, tab switches, the
 * speech tip, the COVID web page with image saving and HTTP errors, rain radar, alarms and a life
 * index. TabsKit starts activities, finds holders, reads started intents and idles the looper.
 * homeList and chooseInLatestDialog share the lookups the tests repeat.
 */
package com.quarivik.warmweather.core

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.app.main.MainActivity
import com.oh.app.main.aqi.detail.LifeIndexActivity
import com.oh.app.modules.calendar.LunarCalendarActivity
import com.oh.app.modules.constellation.ConstellationDetailActivity
import com.oh.app.modules.covid.CovidActivity
import com.oh.app.modules.days40.Days40DetailActivity
import com.oh.app.modules.extremeday.ExtremeDayActivity
import com.oh.app.modules.rainradar.RainRadarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ModuleScreensTest {
    @Before
    fun setUp() = TestEnv.useStubServer()

    /**
     * Page 0 is the current city's page, and the !! fails if it was not created.
     */
    private fun homeList(main: MainActivity) =
        (main.findViewById<ViewPager>(R.id.main_view_pager).adapter as WeatherPagerAdapter).viewMap[0]!!.binding.recyclerView

    /**
     * The list position is also passed as the item id.
     */
    private fun chooseInLatestDialog(position: Int) =
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, position.toLong())

    private val month = SimpleDateFormat("yyyy年MM月", Locale.getDefault())

    @Test
    fun days40CardOpensCalendarAdAndTemperatureTrend() {
        val main = TabsKit.startMain(TabsKit.BJ)
        val card = TabsKit.holder<Days40ForecastItem>(homeList(main)) as Days40ForecastItem.Days40ViewHolder
        // rainyWeatherTypes: of the sample's 10 days, 小雨 and 中雨 are rainy.
        assertEquals("2天有雨", card.binding.tvDays40RainTrend.text.toString())
        card.binding.root.performClick()
        // The detail screen is started from the intent the card click sent.
        val detail = TabsKit.start<Days40DetailActivity>(TabsKit.opened())
        assertEquals("北京 40日天气", detail.findViewById<TextView>(R.id.tv_page_title).text.toString())
        val list = detail.findViewById<RecyclerView>(R.id.recycler_view)
        val calendar = (TabsKit.holder<Days40CalendarDelegate>(list) as Days40CalendarDelegate.CalendarViewHolder).binding
        assertEquals(month.format(Date()), calendar.tvCurrentMonth.text.toString())
        val ad = TabsKit.holder<ExpressAdItem>(list).itemView
        // The ad's bottom offset becomes visible once the ad has loaded, so the looper is idled
        // between checks.
        assertTrue(TestEnv.waitUntil { TabsKit.idle(); ad.findViewById<View>(R.id.ad_bottom_offset).visibility == View.VISIBLE })

        val trend = (TabsKit.holder<TemperatureTrendAdapter>(list) as TemperatureTrendAdapter.TrendViewHolder).binding
        val day = SimpleDateFormat("MM/dd", Locale.getDefault())
        // The range covers ten days, today plus nine.
        val last = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 9) }.time
        assertEquals("${day.format(Date())} - ${day.format(last)}",
            trend.tvTemperatureDateRange.text.toString())
        val chart = trend.temperatureTrendingChart
        // Both datasets hold one entry per day.
        assertEquals(listOf(10, 10), chart.binding.chart.data.dataSets.map { it.entryCount })
        // Once laid out, the marker sits on the last day.
        assertTrue(TestEnv.waitUntil { TabsKit.idle(); chart.markerView != null })
        // The highlight sits at x 9, the zero-based index of the tenth day.
        assertEquals(9f, chart.binding.chart.highlighted!!.x)
        trend.tvTemperatureTrendDetail.performClick()
        assertEquals(10, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count)
    }

    // The calendar pages run from this week to the page holding the last day, and no further.
    @Test
    fun calendarPagesStopAtTheLastDay() {
        // DAY_OF_WEEK runs from Sunday = 1, so weekday is 0 for Sunday through 6 for Saturday.
        val weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // Exactly two pages of three weeks hold these days.
        val days = ArrayList((0 until 42 - weekday).map { i -> Day40Item().apply { date = Date(System.currentTimeMillis() + i * 86_400_000L) } })
        val detail = Robolectric.buildActivity(Days40DetailActivity::class.java, Intent().putExtra("EXTRA_DAYS40_DATA", days)).setup().get()
        val b = (TabsKit.holder<Days40CalendarDelegate>(detail.findViewById(R.id.recycler_view)) as Days40CalendarDelegate.CalendarViewHolder).binding
        fun arrows() = listOf(b.ivLastMonth.visibility, b.ivNextMonth.visibility)
        // One swipe is sent as down at x 160, a move halfway and up at 160 + dx, 10 ms apart. A
        // negative dx swipes left toward the next page.
        fun fling(dx: Float) {
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
                b.weatherCalendar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, 160f + i * dx / 2, 50f, 0))
            }
        }
        // On the first page the previous arrow is hidden and the next arrow is shown.
        assertEquals(listOf(View.GONE, View.VISIBLE), arrows())
        fling(-150f)
        assertEquals(listOf(View.VISIBLE, View.GONE), arrows())
        // The header shows the month of the second page's first day.
        assertEquals(month.format(b.weatherCalendar.pageStart(1).time), b.tvCurrentMonth.text.toString())
        // On the last page, neither the arrow nor a swipe moves further.
        b.ivNextMonth.performClick()
        fling(-150f)
        assertEquals(listOf(View.VISIBLE, View.GONE), arrows())
        b.ivLastMonth.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), arrows())
        assertEquals(month.format(Date()), b.tvCurrentMonth.text.toString())
        fling(150f)
        assertEquals(listOf(View.GONE, View.VISIBLE), arrows())
    }

    @Test
    fun horoscopeCardPicksASignAndOpensItsDetail() {
        val main = TabsKit.startMain(TabsKit.BJ)
        val card = (TabsKit.holder<ConstellationItem>(homeList(main)) as ConstellationItem.ConstellationViewHolder).binding
        val today = Calendar.getInstance()
        val sign = SelectedDateHolder.of(today)
        fun shown() = listOf(card.tvConstellation, card.tvConstellationDate, card.tvLuckyConstellation).map { it.text.toString() }
        fun expected(s: SelectedDate) = listOf(s.title, s.dateRange, SelectedDateHolder.luckyConstellation(today, s).toString())
        assertEquals(expected(sign), shown())
        // The rating view's level must match ratingLevel for today and the shown sign.
        assertEquals(SelectedDateHolder.ratingLevel(today, sign), TabsKit.privateInt(card.ratingView, "level"))

        // Adding 5 modulo 12 always gives a different sign; for example, ordinal 9 gives 2.
        val other = SelectedDate.values()[(sign.ordinal + 5) % 12]
        card.ivChooseConstellation.performClick()
        chooseInLatestDialog(other.ordinal)
        assertEquals(expected(other), shown())
        card.root.performClick()
        val intent = TabsKit.opened()
        assertEquals(other, intent.getSerializableExtra(ConstellationDetailActivity.EXTRA_KEY))
        val detail = TabsKit.start<ConstellationDetailActivity>(intent)
        // The detail screen joins the title and the date range with two spaces.
        assertTrue(TabsKit.texts(detail).containsAll(listOf("${other.title}  ${other.dateRange}", "幸运星座：${expected(other)[2]}")))
    }

    // A sign runs from its start day to the end of its date range; fortunes are fixed per day and sign.
    @Test
    fun signsChangeOnTheirStartDays() {
        // Months are given from 1 and converted to Calendar's 0-based form, then the date is
        // shifted by whole days.
        fun day(month: Int, d: Int, shift: Int = 0) = Calendar.getInstance().apply { set(2024, month - 1, d); add(Calendar.DAY_OF_MONTH, shift) }
        SelectedDate.values().forEach { sign ->
            val (start, end) = sign.dateRange.split("-").map { it.split(".").map(String::toInt) }
            assertEquals(sign, SelectedDateHolder.of(day(start[0], start[1])))
            assertEquals(sign, SelectedDateHolder.of(day(end[0], end[1])))
            // The day before a start belongs to the previous sign. Adding 11 modulo 12 steps back
            // one and wraps, so ordinal 0 gives 11.
            assertEquals(SelectedDate.values()[(sign.ordinal + 11) % 12], SelectedDateHolder.of(day(start[0], start[1], -1)))
            val level = SelectedDateHolder.ratingLevel(day(start[0], start[1]), sign)
            // The level must fall in 1..5 and must repeat for the same day and sign.
            assertTrue(level in 1..5 && level == SelectedDateHolder.ratingLevel(day(start[0], start[1]), sign))
            assertNotEquals(sign.title, SelectedDateHolder.luckyConstellation(day(start[0], start[1]), sign))
        }
    }

    @Test
    fun realtimeCardEntriesOpenTheirScreens() {
        val base = TestEnv.server.getBaseUrl()
        // The server is set up again so the web pages' base URL points at the test server itself.
        TestEnv.useStubServer(mapOf("Application/Modules/WebPages/BaseUrl" to base))
        val main = TabsKit.startMain(TabsKit.BJ)
        val list = homeList(main)
        fun card() = (TabsKit.holder<RealtimeWeatherItem>(list) as RealtimeWeatherItem.RealtimeViewHolder).binding
        val b = card()
        assertTrue(TestEnv.waitUntil { TabsKit.idle(); b.tvTemperature.text.isNotEmpty() })

        b.lunarEnterLayout.performClick()
        val lunar = TabsKit.texts(TabsKit.start<LunarCalendarActivity>(TabsKit.opened()))
        assertTrue(lunar.containsAll(listOf("农历：六月初八", "干支：甲辰年 辛未月 丙子日", "生肖：龙")))
        b.aqiEnterLayout.performClick()
        TabsKit.idle()
        // The AQI entry switches the main pager to tab 2.
        assertEquals(2, TabsKit.pager(main).currentItem)
        b.tvTemperature.performClick()
        TabsKit.idle()
        assertEquals(1, TabsKit.pager(main).currentItem)
        // The temperature switches to tab 1 and selects its sub-page 1.
        assertEquals(1, (TabsKit.fragment(main, 1) as ForecastFragment).viewModel.subPageIndex)
        assertEquals(View.VISIBLE, b.llTtsTip.visibility)
        b.llTtsTip.performClick()
        assertEquals(View.GONE, b.llTtsTip.visibility)

        // COVID page from the configured web base; a long press on an image saves it to the album.
        b.covidEnterLayout.performClick()
        val page = TabsKit.start<CovidActivity>(TabsKit.opened()).ohWebView
        val web = page.webView
        assertEquals("$base/covid.html", shadowOf(web).lastLoadedUrl)
        // The hit test reports an image whose URL is a file on the test server.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "$base/radar/frame0.png"))
        // The WebView's own long press reaches its listener only on a device; the listener is called as it would be.
        shadowOf(web).onLongClickListener.onLongClick(web)
        // The first dialog option saves the image.
        chooseInLatestDialog(0)
        assertTrue(TestEnv.waitUntil { ShadowToast.getTextOfLatestToast() == "已保存到相册" })
        val saved = File(Environment.getExternalStorageDirectory(), "DCIM/weather").listFiles()!!.single()
        // The saved name is "Weather", 17 digits and ".png", and the file must not be empty.
        assertTrue(saved.name, saved.name.matches(Regex("Weather\\d{17}\\.png")) && saved.length() > 0)
        // A copy that fails (a file stands where the album folder goes) is told, not dropped.
        saved.parentFile!!.deleteRecursively()
        // A plain file at the album folder's path stops the folder from being created, so the copy
        // fails.
        saved.parentFile!!.writeText("")
        shadowOf(web).onLongClickListener.onLongClick(web)
        chooseInLatestDialog(0)
        assertTrue(TestEnv.waitUntil { ShadowToast.getTextOfLatestToast() == "保存失败" })

        // A missing image leaves the loaded page; the page's own 404 shows the error layout.
        fun httpError(mainFrame: Boolean) = shadowOf(web).webViewClient.onReceivedHttpError(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("$base/covid.html")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null))
        httpError(false)
        // An error on a subresource leaves the page as it is.
        assertEquals(View.GONE, page.errorLayout.visibility)
        httpError(true)
        assertEquals(View.VISIBLE, page.errorLayout.visibility)

        // The radar entry hides without radar data and shows again when a rebind finds it.
        val radarData = WeatherManager.rainRadarData
        // The field is static, so it is read and written with a null receiver.
        val radarField = WeatherManager::class.java.getDeclaredField("rainRadarData").apply { isAccessible = true }
        radarField.set(null, null)
        list.adapter!!.notifyDataSetChanged()
        TabsKit.idle()
        assertEquals(View.GONE, card().tvRainRadar.visibility)
        radarField.set(null, radarData)
        list.adapter!!.notifyDataSetChanged()
        TabsKit.idle()
        // After the data is restored and the list rebound, all three radar views show again.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), card().run { listOf(lottieViewRadar, ivRainRadarDefault, tvRainRadar) }.map { it.visibility })

        // Rain radar: the frames loop under the slider.
        b.lottieViewRadar.performClick()
        val radar = TabsKit.start<RainRadarActivity>(TabsKit.opened())
        assertTrue(radar.findViewById<TextView>(R.id.tv_desc).text.startsWith("未来两小时不会下雨"))
        // Slider progress past 2 shows the frames are advancing on their own.
        assertTrue(TestEnv.waitUntil { TabsKit.idle(); radar.findViewById<SeekBar>(R.id.slider).progress > 2 })
        assertNotNull(radar.binding.overlayView.drawable)

        // An alarm of a known look carries its level; any other alarm opens without one.
        b.extremeDayView.getChildAt(0).performClick()
        var alarm = TabsKit.opened()
        // The alarm's colour is passed on as its level.
        assertEquals("蓝色", alarm.getStringExtra("EXTRA_EXTREME_DAY_LEVEL"))
        assertTrue(TabsKit.texts(TabsKit.start<ExtremeDayActivity>(alarm)).contains("暴雨蓝色预警"))
        WeatherRepository.getWeatherData(TabsKit.BJ)!!.alarms = listOf(WeatherAlarm("怪风预警", "怪风", "紫色", "注意", Date()))
        // Rebinding position 0, the realtime card, picks up the replaced alarm list.
        list.adapter!!.notifyItemChanged(0)
        TabsKit.idle()
        card().extremeDayView.getChildAt(0).performClick()
        alarm = TabsKit.opened()
        assertNull(alarm.getStringExtra("EXTRA_EXTREME_DAY_LEVEL"))
        assertTrue(TabsKit.texts(TabsKit.start<ExtremeDayActivity>(alarm)).containsAll(listOf("北京预警", "怪风紫色预警")))

        // A life index cell of the AQI tab opens that index.
        val aqiList = TabsKit.fragment(main, 2).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val grid = TabsKit.holder<LifeIndexItem>(aqiList).itemView.findViewById<RecyclerView>(R.id.life_index_grid)
        TabsKit.idle()
        // The second grid cell opens its own life index screen.
        grid.getChildAt(1).performClick()
        val index = TabsKit.texts(TabsKit.start<LifeIndexActivity>(TabsKit.opened()))
        assertTrue(index.containsAll(listOf("适宜", "清晨空气清新，适宜晨练。")))
    }
}
