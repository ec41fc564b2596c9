/*
 * Tests the main screen's home pager against the server that TestEnv.useStubServer sets up. The
 * cases cover one page per saved city, refetching when the stored update time is stale, the error
 * and retry state, the speech button on the realtime card, and the car-limit tip. openHome seeds
 * RegionHolder, launches MainActivity and stores the pager adapter in pages. run pumps the main
 * looper in 50 ms steps until a condition holds. loadedCard waits until a page is bound with
 * fetched data. fetches and quiet read the server's request log. Because the other helpers read
 * pages, every test calls openHome first.
 */
package com.quarivik.warmweather.core

import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.app.main.MainActivity
import com.oh.app.main.home.view.CarLimitTipView
import com.oh.app.modules.carLimit.CarLimitDetailActivity
import com.oh.app.modules.cityManager.CityManageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeControllerTest {
    /**
     * Region ids that RegionHolder.findById resolves; the assertions expect them to show as 北京 and
     * 上海.
     */
    private val bj = "101010100"
    private val sh = "101020100"
    /**
     * Both lateinit fields are assigned only by openHome, so reading them earlier throws.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var pages: WeatherPagerAdapter

    @Before
    fun setUp() {
        TestEnv.useStubServer()
        // Frames only as the clock moves: endless Lottie loops would otherwise keep the looper busy.
        ShadowChoreographer.setPaused(true)
    }

    /** Saves [ids] (the first current), opens the main screen and returns its home pager. */
    private fun openHome(vararg ids: String): ViewPager {
        // The first id becomes the current region, which sets the page shown first and the city
        // title.
        RegionHolder.init()
        // The !! fails the test at once if an id is unknown.
        ids.forEach { RegionHolder.addRegion(RegionHolder.findById(it)!!) }
        RegionHolder.setCurrentRegion(RegionHolder.findById(ids[0])!!)
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("EXTRA_KEY_IS_FROM_ENTER", true)).setup()
        // With the choreographer paused, frames come only as this clock advance moves time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val pager = controller.get().findViewById<ViewPager>(R.id.main_view_pager)
        pages = pager.adapter as WeatherPagerAdapter
        return pager
    }

    /** Runs the main looper with its clock moving (animations, delays) until [done] holds. */
    private fun run(done: () -> Boolean) = assertTrue(TestEnv.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done()
    })

    /** Waits for page [index] to show its city's fetched weather; returns its bound realtime card. */
    private fun loadedCard(index: Int, id: String): RealtimeWeatherItem.RealtimeViewHolder {
        var card: RealtimeWeatherItem.RealtimeViewHolder? = null
        run {
            // The page, its adapter and its first item may not exist yet, so safe calls keep the
            // condition false instead of throwing. card is reassigned on every pass, so it holds
            // the holder seen when the wait ended.
            val page = pages.viewMap[index]
            card = (page?.binding?.recyclerView?.adapter as? Adapter<*>)?.getItem(0).let { it as? RealtimeWeatherItem }?.lastHolder
            // Loaded means four things at once: a positive stored update time, a visible list, a
            // non-empty temperature and a finished refresh.
            WeatherRepository.getUpdateTime(id) > 0 && page!!.binding.recyclerView.visibility == View.VISIBLE &&
                card?.binding?.tvTemperature?.text?.isNotEmpty() == true && !page.binding.swipeRefreshLayout.isRefreshing
        }
        // The condition can only hold when card is non-null, so this !! cannot fail after run
        // returns.
        return card!!
    }

    /** No request reached the weather server for 300 ms. */
    private fun quiet() = TestEnv.server.requests.size.let { n -> Thread.sleep(300); n == TestEnv.server.requests.size }

    /**
     * Counts only requests whose text holds both "realtime" and the id, so other endpoints do not
     * count. quiet compares the total before and after a real 300 ms sleep.
     */
    private fun fetches(id: String) = TestEnv.server.requests.count { it.contains("realtime") && it.contains(id) }

    @Test
    fun homeShowsOnePagePerCityAndRefreshesStaleData() {
        val pager = openHome(bj, sh)
        val main = controller.get()
        // Two saved cities give two pages.
        assertEquals(2, pages.count)
        val city = main.findViewById<TextView>(R.id.tv_current_city)
        assertEquals("北京", city.text.toString())
        // Never-fetched data is stale: the page pulls itself to refresh and shows the result.
        loadedCard(0, bj)
        val page = pages.viewMap[0]!!
        val cards = page.binding.recyclerView.adapter as Adapter<*>
        // Items that are not an AdapterItem count as type 0. Comparing the list with its sorted
        // copy asserts that the cards are ordered by ascending type.
        val types = (0 until cards.itemCount).map { (cards.getItem(it) as? AdapterItem)?.getItemType() ?: 0 }
        assertEquals(types.sorted(), types)
        assertTrue(cards.getItem(0) is RealtimeWeatherItem)
        val kinds = listOf(HourlyForecastItem::class, LifeIndexItem::class, Days15ForecastItem::class, Days40ForecastItem::class,
            ConstellationItem::class, AqiSimpleItem::class, NewsItem::class, BannerItem::class, HourlyTrendItem::class)
        // Each of the nine card kinds must appear at least once, in any position.
        assertTrue(kinds.all { k -> (0 until cards.itemCount).any { k.isInstance(cards.getItem(it)) } })
        assertEquals(View.GONE, page.binding.llError.visibility)
        assertTrue(main.findViewById<View>(R.id.weather_bg_view).background != null)
        assertEquals("no share handler, no share button", View.GONE, main.findViewById<View>(R.id.iv_share).visibility)

        // Swiping to the next city makes it current and loads it.
        pager.currentItem = 1
        assertEquals("上海", city.text.toString())
        // Swiping also changes the stored current region, not only the title.
        assertEquals(sh, RegionHolder.getCurrentRegion()!!.id)
        loadedCard(1, sh)

        // Rebound while 上海 is current, the 北京 page still shows 北京's air quality (62; 上海 has 38).
        controller.pause().resume()
        val list = page.binding.recyclerView
        // first() throws if the page has no air-quality row, which fails the test with a clear
        // cause.
        val row = (0 until cards.itemCount).first { cards.getItem(it) is AqiSimpleItem }
        list.scrollToPosition(row)
        // The scroll only takes effect once layout runs, so the helper waits for the holder to
        // exist.
        run { list.findViewHolderForAdapterPosition(row) != null }
        val cells = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<ViewGroup>(R.id.aqi_cells)
        // The first child of the first cell holds the AQI value.
        assertEquals("62", ((cells.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString())

        // Fresh data is not fetched again on resume; data older than 10 minutes is, for the city shown
        // and, once swiped to, for the other one.
        run { quiet() && pages.viewMap.values.none { it.binding.swipeRefreshLayout.isRefreshing } }
        // The baseline is taken only after all refreshes have settled, so any later change comes
        // from the resume under test.
        val (bjBefore, shBefore) = fetches(bj) to fetches(sh)
        controller.pause().resume()
        run { quiet() }
        assertEquals(bjBefore to shBefore, fetches(bj) to fetches(sh))
        val store = KeyValueStore.getInstance("weather_load_config")
        // Stored times 11 minutes old, that is now minus 660,000 ms, are past the 10-minute limit.
        // The key format is "<id>_LAST_UPDATE_TIME" in the "weather_load_config" store.
        listOf(bj, sh).forEach { store.putLong("${it}_LAST_UPDATE_TIME", System.currentTimeMillis() - 11 * 60_000L) }
        controller.pause().resume()
        // Only the current page (上海) refetches on resume. 北京 is fetched only after swiping back to
        // it.
        run { fetches(sh) > shBefore && quiet() }
        pager.currentItem = 0
        run { fetches(bj) > bjBefore }

        city.performClick()
        // nextStartedActivity removes the intent it returns, so each recorded start is read once.
        val manage = shadowOf(main).nextStartedActivity
        assertEquals(CityManageActivity::class.java.name, manage.component!!.className)
        main.findViewById<View>(R.id.iv_menu).performClick()
        // The menu icon switches the outer R.id.view_pager to item 4. The check is repeated until
        // the switch finishes.
        run { main.findViewById<ViewPager>(R.id.view_pager).currentItem == 4 }
    }

    @Test
    fun cityWithoutDataShowsRetryAndNewCitiesGetPages() {
        val tianjin = "101030100" // the stand-in server has no data for it
        openHome(tianjin)
        val page = pages.viewMap[0]!!
        // A city with no data shows the error layout in place of the list.
        assertEquals(View.VISIBLE, page.binding.llError.visibility)
        assertEquals(View.GONE, page.binding.recyclerView.visibility)
        // The failed automatic refresh ends, so a retry can fetch again.
        run { fetches(tianjin) > 0 && page.binding.swipeRefreshLayout.refreshEnabled && !page.binding.swipeRefreshLayout.isRefreshing }
        // The baseline is taken after the automatic refresh has failed and ended, so any rise
        // comes from the retry button.
        val before = fetches(tianjin)
        page.binding.btnRetry.performClick()
        run { fetches(tianjin) > before }

        // A region added while the screen is open must produce a new page without reopening the
        // activity.
        RegionHolder.addRegion(RegionHolder.findById(bj)!!)
        run { pages.count == 2 }
    }

    @Test
    fun ttsViewSpeaksTheReportAndStopsOnSecondTap() {
        openHome(bj)
        val card = loadedCard(0, bj)
        // isSpeaking reports true from speak() until stop(), which gives the view a speaking state
        // to toggle on.
        val engine = object : TextToSpeech(RuntimeEnvironment.getApplication(), SpeechInitListener()) {
            var speaking = false
            override fun isSpeaking() = speaking
            override fun speak(text: CharSequence?, queueMode: Int, params: android.os.Bundle?, utteranceId: String?) =
                super.speak(text, queueMode, params, utteranceId).also { speaking = true }
            override fun stop() = super.stop().also { speaking = false }
        }
        // The engine is installed before any tap, so the view uses it and not a default one.
        SpeechManager.tts = engine
        val shadow = shadowOf(engine)
        val tts = card.binding.ttsView
        // The lottie image folder shows which animation is running: robot when idle, sound while
        // speaking.
        fun animation() = tts.binding.lottieView.imageAssetsFolder

        // An engine without Chinese cannot speak.
        shadow.onInitListener.onInit(TextToSpeech.SUCCESS)
        tts.binding.root.performClick()
        // The toast is shown and nothing is spoken.
        assertEquals("请稍候再播", ShadowToast.getTextOfLatestToast())
        assertNull(shadow.lastSpokenText)

        // Chinese is made available and initialisation is run again, so the next tap finds the
        // language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE)
        shadow.onInitListener.onInit(TextToSpeech.SUCCESS)
        tts.binding.root.performClick()
        val spoken = shadow.lastSpokenText
        // The spoken text is passed as the assertion message, so a failure shows what was actually
        // said.
        assertTrue(spoken, spoken.contains("北京，") && spoken.contains("最高温度，28摄氏度") && spoken.contains("空气质量良"))
        assertEquals("lottie/sound/images/", animation())
        assertEquals(View.GONE, card.binding.llTtsTip.visibility)
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // The flag is keyed by today's date in yyyyMMdd form in its own store.
        assertTrue(KeyValueStore.getInstance("MMKV_FILE_BEAUTY_TTS_TIP").getBoolean("TIP_SHOWED_$today", false))

        tts.binding.root.performClick()
        assertTrue(shadow.isStopped)
        assertEquals("lottie/robot/images/", animation())
        // The second tap stops the speech and does not queue a new utterance, so one text stays
        // recorded.
        assertEquals(1, shadow.spokenTextList.size)

        // The end of speech brings the robot back. A minimum below zero is spoken without its sign.
        WeatherRepository.getWeatherData(bj)!!.days2Forecast[0].minTemperature = "-9"
        tts.binding.root.performClick()
        assertEquals("lottie/sound/images/", animation())
        assertTrue(shadow.lastSpokenText.contains("最低温度，零下9摄氏度，"))
        // run waits for the end of speech to restore the robot animation.
        run { animation() == "lottie/robot/images/" }

        // A detached view stops listening to the speech.
        (tts.parent as ViewGroup).removeView(tts)
        // Listeners are held as weak references, so each entry is dereferenced and compared by
        // identity.
        assertTrue(SpeechManager.listeners.none { it.get() === tts })
    }

    @Test
    fun carLimitTipShowsTodaysPlatesAndOpensTheDetail() {
        openHome(bj, sh)
        val tip = loadedCard(0, bj).binding.rootView.findViewById<CarLimitTipView>(R.id.car_limit_tip_view)
        assertEquals(View.VISIBLE, tip.visibility)
        // 北京's data holds today's plate numbers.
        assertEquals("尾号 1/6", tip.binding.tvLimitPlates.text.toString())
        tip.binding.root.performClick()
        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(CarLimitDetailActivity::class.java.name, intent.component!!.className)

        // The detail activity is built from the captured intent, so it receives the same extras
        // the tip sent.
        val detail = Robolectric.buildActivity(CarLimitDetailActivity::class.java, intent).setup().get()
        val texts = ArrayList<String>()
        // A depth-first walk in child order, so texts come out in on-screen tree order.
        fun collect(v: View) {
            if (v is TextView) texts.add(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(detail.window.decorView)
        val plates = texts.filter { it.startsWith("限行尾号") || it == "不限行" }
        // Three days are expected in order: two with plate numbers and one without a restriction.
        assertEquals(listOf("限行尾号 1/6", "限行尾号 2/7", "不限行"), plates)

        // No restriction data: no tip.
        controller.get().findViewById<ViewPager>(R.id.main_view_pager).currentItem = 1
        val other = loadedCard(1, sh).binding.rootView.findViewById<CarLimitTipView>(R.id.car_limit_tip_view)
        assertEquals(View.GONE, other.visibility)
        // A later list with today's entry shows the tip again.
        other.setData(ArrayList(WeatherRepository.getWeatherData(bj)!!.carLimitRegion))
        assertEquals(View.VISIBLE, other.visibility)
    }
}
