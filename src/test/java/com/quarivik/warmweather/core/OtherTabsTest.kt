/*
 * Robolectric tests that drive the main screen's forecast, AQI, draw and profile tabs over weather
 * served by the test server, and that check what each tab shows and where its taps lead.
 * TabsKit.startMain saves and loads the regions before it builds MainActivity, so each tab binds
 * data that is already cached. Tests then find tab fragments by the ViewPager's tags and scroll
 * lists to items of a given type. They run the paused main looper in 100 ms steps and read texts,
 * private fields or started intents. setUp resets the server before each test, and startMain must
 * run before any fragment lookup.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.kwad.sdk.api.KsContentPage
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.app.main.MainActivity
import com.oh.app.main.aqi.detail.AqiStationMapActivity
import com.oh.app.main.home.view.CurveLineView
import com.oh.app.modules.aboutwe.AboutWeActivity
import com.oh.app.modules.calendar.LunarCalendarActivity
import com.oh.app.modules.constellation.ConstellationDetailActivity
import com.oh.app.modules.covid.CovidActivity
import com.oh.app.modules.feedback.FeedbackActivity
import com.oh.app.modules.setting.SettingActivity
import com.oh.app.modules.share.ShareActivity
import com.oh.app.modules.travel.TravelActivity
import com.oh.app.repositories.region.Region
import com.quarivik.warmweather.cn.ForecastBoardItem
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Shared by the tab and module screen tests: the main screen over loaded sample weather. */
internal object TabsKit {
    /**
     * Region ids for RegionHolder.findById; the tests expect BJ to be titled 北京 and SH 上海.
     */
    const val BJ = "101010100"
    const val SH = "101020100"

    /** Saves [ids] (the first current), loads their weather from the stand-in server and starts the main screen. */
    fun startMain(vararg ids: String): MainActivity {
        resetLocationHelper() // no location fix left by other tests: the saved location stays as set
        // Reloads the saved region state before this test's regions are added on top.
        RegionHolder.init()
        WeatherManager.lastUpdateTime = 0L // the radar is fetched again into this test's fresh store
        ids.forEach { id ->
            RegionHolder.addRegion(RegionHolder.findById(id)!!)
            // onFailure leaves done false, so a failed load makes the assertTrue below fail.
            var done = false
            WeatherRepository.Loader().load(id, object : WeatherRepository.Callback {
                override fun onSuccess() { done = true }
                override fun onFailure() {}
            })
            assertTrue(TestEnv.waitUntil { done })
        }
        // The first id becomes current only after every region's weather is cached.
        RegionHolder.setCurrentRegion(RegionHolder.findById(ids[0])!!)
        // setup() runs create, start and resume, so the pager's fragments exist when this returns.
        return Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("EXTRA_KEY_IS_FROM_ENTER", true)).setup().get()
    }

    /**
     * Runs main-looper tasks that fall due within the next 100 ms of the paused clock, letting
     * posted binds and scrolls finish.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". Only pages the
     * pager has already built are found; for any other the !! throws. The tests use 1 for
     * forecast, 2 for AQI, 3 for draw and 4 for profile.
     */
    fun fragment(main: MainActivity, tab: Int) = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$tab")!!

    fun pager(main: MainActivity) = main.findViewById<ViewPager>(R.id.view_pager)

    /** Scrolls [list] to its first item of type [T] and returns that item's bound holder. */
    inline fun <reified T> holder(list: RecyclerView): RecyclerView.ViewHolder {
        val adapter = list.adapter as Adapter<*>
        var found: RecyclerView.ViewHolder? = null
        // Each pass re-reads the items, scrolls and idles, then asks for the holder. While no item
        // matches, pos is -1 and the lookup gives null, so the loop retries as the data arrives.
        // The message is the item type's name, so a failure says which item never bound.
        assertTrue(T::class.java.simpleName, TestEnv.waitUntil {
            val pos = (0 until adapter.itemCount).indexOfFirst { adapter.getItem(it) is T }
            if (pos >= 0) list.scrollToPosition(pos)
            idle()
            found = list.findViewHolderForAdapterPosition(pos)
            found != null
        })
        return found!!
    }

    /**
     * nextStartedActivity removes the intent from the queue, so each call consumes one start, and
     * !! fails when nothing was started.
     */
    fun opened(): Intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity!!

    inline fun <reified A : Activity> start(intent: Intent): A {
        // Checks that the intent targets A before that activity is built from it.
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /**
     * Collects texts depth-first in child order, so nested rows keep their on-screen order.
     */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /**
     * getDeclaredField looks only at the runtime class, so a field declared in a superclass is not
     * found.
     */
    fun privateInt(obj: Any, name: String) = obj.javaClass.getDeclaredField(name).apply { isAccessible = true }.getInt(obj)
}

@RunWith(RobolectricTestRunner::class)
class OtherTabsTest {
    /**
     * Each test starts from the default server config; drawTabShowsTheConfiguredContentPage
     * reapplies it with an override.
     */
    @Before
    fun setUp() = TestEnv.useStubServer()

    /**
     * Only covers rows that are currently laid out. Each row's texts for the given ids are joined
     * by a space, so hours_label plus air_value_label gives "当前 62".
     */
    private fun RecyclerView.rowTexts(vararg ids: Int) = (0 until childCount).map { i ->
        ids.joinToString(" ") { getChildAt(i).findViewById<TextView>(it).text.toString() }
    }

    /**
     * The tall screen keeps page position 1, the AQI card, laid out next to the board without
     * scrolling.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun forecastTabShowsTheChosenDaysBoardAqiCardAndCurves() {
        val main = TabsKit.startMain(TabsKit.BJ)
        val forecast = TabsKit.fragment(main, 1) as ForecastFragment
        TabsKit.pager(main).currentItem = 1
        val view = forecast.requireView()
        val days = view.findViewById<RecyclerView>(R.id.rv_days)
        val page = view.findViewById<RecyclerView>(R.id.rv_page)
        // Setting subPageIndex alone changes nothing on screen; refresh rebuilds the lists and
        // idle lets them bind.
        fun show(index: Int) = forecast.viewModel.run { subPageIndex = index; refresh(); TabsKit.idle() }
        fun board() = (page.findViewHolderForAdapterPosition(0) as ForecastBoardItem.ForecastViewHolder).binding.run {
            listOf(tvAqi, tvRainfall, tvHumidity, tvWindDirection, tvWindLevel, tvSun, tvMoon).map { it.text.toString() }
        }
        // The nullable cast gives null when position 1 is not laid out.
        fun card() = page.findViewHolderForAdapterPosition(1) as ForecastAqiItem.ForecastAqiViewHolder?

        show(1)
        assertEquals("北京", view.findViewById<TextView>(R.id.tv_title).text.toString())
        // One cell per forecast day in the sample data.
        assertEquals(8, days.adapter!!.itemCount)
        // Order is AQI, rainfall, humidity, wind direction, wind level, sunrise/sunset and moon
        // phase.
        assertEquals(listOf("良 85", "0.8 毫米", "48%", "东南风", "3级", "05:10/19:30", "盈凸月"), board())
        assertEquals("空气质量：良", card()!!.binding.tvAqiBrief.text.toString())
        // The description text is checked against AqiUtils itself rather than against a literal.
        assertEquals(AqiUtils.getLevelDescription("85"), card()!!.binding.tvAqiDesc.text.toString())
        // Each day cell draws its own max/min on the curves.
        val cell = days.findViewHolderForAdapterPosition(2)!!.itemView
        // Cell 2's curves hold 29 and 20, the same max/min as that day's summary "29°/20°" below.
        assertEquals(29, TabsKit.privateInt(cell.findViewById<CurveLineView>(R.id.max_curve), "currentValue"))
        assertEquals(20, TabsKit.privateInt(cell.findViewById<CurveLineView>(R.id.min_curve), "currentValue"))
        // Days all of one temperature still draw the point inside the curve.
        val flat = cell.findViewById<CurveLineView>(R.id.max_curve).apply { setRange(29, 29) }
        flat.draw(Canvas(Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888)))
        assertTrue(flat.javaClass.getDeclaredField("currentY").apply { isAccessible = true }.getFloat(flat).isFinite())

        // A tap on a day shows its page.
        cell.performClick()
        TabsKit.idle()
        // The tapped cell's adapter position becomes the page index.
        assertEquals(2, forecast.viewModel.subPageIndex)
        assertTrue(view.findViewById<TextView>(R.id.tv_day_summary).text.contains("明天  小雨转阴  29°/20°"))
        assertEquals(listOf("轻度污染 120", "1.6 毫米", "51%", "南风", "4级", "05:11/19:29", "满月"), board())
        assertEquals("空气质量：轻度污染", card()!!.binding.tvAqiBrief.text.toString())
        // The AQI card leads to the AQI tab.
        card()!!.binding.layout.performClick()
        TabsKit.idle()
        // Page 2 of the pager is the AQI tab.
        assertEquals(2, TabsKit.pager(main).currentItem)

        // A day without AQI data has no card.
        show(5)
        // A day without AQI shows "-" on the board, and the page list holds only the board.
        assertEquals("-", board()[0])
        assertEquals(1, page.adapter!!.itemCount)
    }

    @Test
    fun aqiTabShowsTheRegionsAirAndFollowsRegionChanges() {
        // Stored fix near central Beijing; the station distances below are measured from it.
        LocationHelper.store.putFloat("LAT", 39.90923f)
        LocationHelper.store.putFloat("LONG", 116.39743f)
        // A second region is saved so the test can switch to it later without rebuilding the
        // screen.
        val main = TabsKit.startMain(TabsKit.BJ, TabsKit.SH)
        TabsKit.pager(main).currentItem = 2
        val view = TabsKit.fragment(main, 2).requireView()
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        // Snapshot of the items taken once, before any region switch.
        val items = (list.adapter as Adapter<*>).let { a -> (0 until a.itemCount).map { a.getItem(it) } }
        assertEquals("北京", view.findViewById<TextView>(R.id.header_title_label).text.toString())
        with((TabsKit.holder<AqiRealtimeItem>(list) as AqiRealtimeItem.AqiRealtimeViewHolder).binding) {
            assertEquals(listOf("62", "良", AqiUtils.getLevelDescription("62")),
                listOf(aqiRealtimeValueLabel, aqiRealtimeLevelLabel, aqiRealtimeLevelDesc).map { it.text.toString() })
            assertTrue(updateTimeLabel.text.matches(Regex("\\d\\d:\\d\\d 发布")))
            assertEquals(62, TabsKit.privateInt(aqiRealtimeBoardView, "value"))
        }
        val rank = TabsKit.holder<AqiRegionOrderAdapter>(list) as AqiRegionOrderAdapter.AqiRegionViewHolder
        // The rank is split over two labels: "2/" and the region count "3".
        assertEquals("2/3", "${rank.binding.allRegionNum1Label.text}${rank.binding.allRegionNum2Label.text}")
        assertEquals(listOf(LifeIndexType.SPORT, LifeIndexType.MORNING_SPORT, LifeIndexType.ALLERGY, LifeIndexType.FLU),
            items.filterIsInstance<LifeIndexItem>().single().items.map { it.indexData.type })

        // 24 hours: the current hour is "当前" and highlighted.
        val hours = (TabsKit.holder<HourlyAqiItem>(list) as ListHolder).list
        TabsKit.idle()
        // The next hour wraps at midnight: at 23 it is labelled 0时.
        val next = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24
        assertEquals(listOf("当前 62", "${next}时 65"), hours.rowTexts(R.id.hours_label, R.id.air_value_label).take(2))
        // Only the current hour's row gets a background.
        assertTrue(hours.getChildAt(0).findViewById<View>(R.id.root_layout).background != null)
        assertNull(hours.getChildAt(1).findViewById<View>(R.id.root_layout).background)
        assertEquals(listOf("昨天", "今天", "明天", "后天"), items.filterIsInstance<DailyAqiItem>().single().items.take(4).map { it.dayLabel })

        // Stations nearest the saved location first; the map gets them, the selected one first.
        val stations = TabsKit.holder<CityRankItem>(list) as CityRankItem.ItemHolder
        TabsKit.idle()
        assertEquals(listOf("北京监测站一 4.5km", "北京监测站二 6.3km"), stations.list.rowTexts(R.id.tv_station_name, R.id.tv_distance))
        // With no more than three stations there is nothing to expand, so the toggle is hidden.
        assertEquals(View.GONE, stations.toggle.visibility)
        stations.map.performClick()
        // The map tap must start AqiStationMapActivity, which is then built from that intent.
        val map = TabsKit.start<AqiStationMapActivity>(TabsKit.opened())
        assertTrue(TabsKit.texts(map).contains("北京监测站一  AQI 67  良  4.5km"))

        // The back-home bar brings the list back to its top.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        TabsKit.idle()
        view.findViewById<View>(R.id.back_home_layout).performClick()
        TabsKit.idle()
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.toolbar_container).visibility)

        // Changing the current region rebinds the open tab in place.
        RegionHolder.setCurrentRegion(RegionHolder.findById(TabsKit.SH)!!)
        TabsKit.idle()
        assertEquals("上海", view.findViewById<TextView>(R.id.header_title_label).text.toString())
        val shRank = TabsKit.holder<AqiRegionOrderAdapter>(list) as AqiRegionOrderAdapter.AqiRegionViewHolder
        // Shanghai ranks first, so its first label reads "1/".
        assertEquals("1/", shRank.binding.allRegionNum1Label.text.toString())

        // A region without stations drops the station section, not keeping the last region's.
        (WeatherRepository.getWeatherData(TabsKit.BJ)!!.airQuality.stations as MutableList<*>).clear()
        RegionHolder.setCurrentRegion(RegionHolder.findById(TabsKit.BJ)!!)
        TabsKit.idle()
        val adapter = list.adapter as Adapter<*>
        assertTrue((0 until adapter.itemCount).none { adapter.getItem(it) is CityRankItem })
    }

    // Distances are compared as numbers; more than three stations collapse to three.
    @Test
    fun stationsSortByDistanceAndCollapseToThree() {
        // Fix at 39.80, 116.40. The added stations at 39.81 and 39.85 lie about 1.1 km and 5.6 km
        // north, since 0.01° of latitude is about 1.11 km.
        LocationHelper.store.putFloat("LAT", 39.80f)
        LocationHelper.store.putFloat("LONG", 116.40f)
        val main = TabsKit.startMain(TabsKit.BJ)
        @Suppress("UNCHECKED_CAST")
        val stations = WeatherRepository.getWeatherData(TabsKit.BJ)!!.airQuality.stations as MutableList<AqiCityItem>
        stations += listOf("近" to "39.81", "中" to "39.85").map { (name, lat) ->
            AqiCityItem().apply { stationName = name; latitude = lat; longitude = "116.40"; aqi = "30" }
        }
        // The data-changed broadcast makes the AQI tab rebuild from the mutated list.
        main.sendBroadcast(Intent("weather.repository.ACTION_DATA_CHANGED"))
        val list = TabsKit.fragment(main, 2).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val holder = TabsKit.holder<CityRankItem>(list) as CityRankItem.ItemHolder
        TabsKit.idle()
        fun rows() = holder.list.rowTexts(R.id.tv_station_name, R.id.tv_distance)
        // 10.3 km sorts after 5.6 km only when distances are compared as numbers; as strings
        // "10.3" would come first. Of the four stations, the nearest three are shown.
        assertEquals(listOf("近 1.1km", "中 5.6km", "北京监测站二 10.3km"), rows())
        holder.toggle.performClick()
        TabsKit.idle()
        // Expanding adds the fourth, farthest station and relabels the toggle 收起. A second tap
        // collapses the list back to three rows.
        assertEquals("北京监测站一 16.7km", rows()[3])
        assertEquals("收起", holder.toggle.text.toString())
        holder.toggle.performClick()
        TabsKit.idle()
        assertEquals(3, rows().size)
    }

    // AQI levels change at the national band edges; legend colours agree by name and by description.
    @Test
    fun aqiLevelsChangeAtTheBandEdges() {
        // Each band's lowest and highest values, plus the non-numeric "x", which falls into 优.
        val edges = listOf("0" to "优", "50" to "优", "51" to "良", "100" to "良", "101" to "轻度", "150" to "轻度",
            "151" to "中度", "200" to "中度", "201" to "重度", "300" to "重度", "301" to "严重", "x" to "优")
        edges.forEach { (aqi, level) ->
            assertEquals(aqi, level, AqiUtils.getAqiLevel(aqi))
            // The legend colour looked up by level name must match the one looked up by that AQI's
            // description.
            assertEquals(aqi, AqiUtils.getLegendColor(level), AqiUtils.getLegendColor(AqiUtils.getLevelDescription(aqi)))
        }
        // Values below the range clamp to 0 and values above it to 100; 250 gives 50.
        assertEquals(listOf(0, 50, 100), listOf("-3", "250", "900").map(AqiUtils::getAqiProgress))
    }

    @Test
    fun drawTabShowsTheConfiguredContentPage() {
        // Sets the server's KsPosId so the draw tab has a content page to add.
        TestEnv.useStubServer(mapOf("Application/Modules/DrawFeed/KsPosId" to "90001"))
        val main = TabsKit.startMain(TabsKit.BJ)
        // The content page is added after start-up, so the test waits for it in draw_container.
        assertTrue(TestEnv.waitUntil { main.supportFragmentManager.findFragmentById(R.id.draw_container) != null })
        val page = main.supportFragmentManager.findFragmentById(R.id.draw_container)!!
        assertTrue(page is KsContentPage.ContentFragment)
        // The page's view must sit directly inside the draw tab's fragment view.
        assertEquals(TabsKit.fragment(main, 3).requireView(), page.requireView().parent)
        assertEquals("CONTENT", (page.requireView() as TextView).text.toString())
    }

    @Test
    fun profileGridsOpenTheModulesAndSettings() {
        // Without a WeChat API the share entry is left out, leaving four settings rows.
        WeChatApiHolder.api = null
        val main = TabsKit.startMain(TabsKit.BJ)
        val view = TabsKit.fragment(main, 4).requireView()
        val modules = view.findViewById<RecyclerView>(R.id.rv_modules)
        val settings = view.findViewById<RecyclerView>(R.id.rv_settings)
        assertEquals(listOf("疫情动态", "万年历", "星座运势", "出行指南"), modules.rowTexts(R.id.tv_name))
        assertEquals(listOf("意见反馈", "检查更新", "设置", "关于我们"), settings.rowTexts(R.id.tv_name))
        // Each tap must start exactly one activity; opened() pops its intent.
        fun open(grid: RecyclerView, i: Int) = grid.getChildAt(i).performClick().let { TabsKit.opened() }
        val screens = listOf(CovidActivity::class.java, LunarCalendarActivity::class.java, ConstellationDetailActivity::class.java,
            TravelActivity::class.java, FeedbackActivity::class.java, SettingActivity::class.java, AboutWeActivity::class.java)
        // Settings row 1, 检查更新, starts no activity, so only rows 0, 2 and 3 are opened.
        val intents = (0..3).map { open(modules, it) } + listOf(0, 2, 3).map { open(settings, it) }
        assertEquals(screens.map { it.name }, intents.map { it.component!!.className })
        // The constellation screen receives today's date as its SelectedDateHolder.
        assertEquals(SelectedDateHolder.of(Calendar.getInstance()), intents[2].getSerializableExtra("EXTRA_KEY"))

        // The update check shows its overlay until the answer: no newer version.
        val children = (view as ViewGroup).childCount
        settings.getChildAt(1).performClick()
        assertEquals(children + 1, view.childCount)
        assertTrue(TestEnv.waitUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本。" })
        assertEquals(children, view.childCount)

        // With a share handler the share entry leads the settings: all five lay out, the first shares the
        // current region and the last opens 关于我们.
        WeChatApiHolder.api = WXAPIFactory.createWXAPI(main, "wx0", false)
        try {
            val shared = TabsKit.fragment(TabsKit.startMain(TabsKit.BJ), 4).requireView().findViewById<RecyclerView>(R.id.rv_settings)
            TabsKit.idle()
            assertEquals(listOf("分享", "意见反馈", "检查更新", "设置", "关于我们"), shared.rowTexts(R.id.tv_name))
            val share = open(shared, 0)
            assertEquals(ShareActivity::class.java.name, share.component!!.className)
            assertEquals(TabsKit.BJ, (share.getSerializableExtra("EXTRA_CURRENT_REGION") as Region).id)
            assertEquals(AboutWeActivity::class.java.name, open(shared, 4).component!!.className)
        } finally {
            WeChatApiHolder.api = null
        }
    }
}
