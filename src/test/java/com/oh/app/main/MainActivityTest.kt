/*
 * Drives MainActivity under Robolectric and checks tab navigation, entry and launch handling, and
 * the home and quit interstitials through the views, broadcasts and analytics events the activity
 * produces. Before each test, setUp points TestEnv at the test server, pauses the Choreographer,
 * empties the recorded events and leaves two saved regions, so tab text, region choice and event
 * checks start from a known state. startMain marks every launch as coming from the entry screen
 * and runs the looper only briefly. event flushes AppStatistics before searching
 * AnalyticsProvider.EVENTS, so it must be called after the action whose event it looks for.
 */
package com.oh.app.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.framework.analytics.AnalyticsProvider
import com.quarivik.warmweather.core.AppStatistics
import com.quarivik.warmweather.core.ContentListener
import com.quarivik.warmweather.core.ContentManager
import com.quarivik.warmweather.core.ForecastFragment
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.TabItemView
import com.quarivik.warmweather.core.ValidContentItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        TestEnv.useStubServer()
        // With the Choreographer paused, frame callbacks run only when the main looper's clock is
        // advanced, so idle decides when posted UI work and animations happen.
        ShadowChoreographer.setPaused(true)
        // EVENTS is shared static state; clearing it stops events recorded by earlier tests from
        // satisfying event() checks.
        AnalyticsProvider.EVENTS.clear()
        RegionHolder.init()
        // The regions are saved in this order, so 101010100 is the first saved city; the Toggle
        // entry check relies on that order.
        RegionHolder.addRegion(RegionHolder.findById("101010100")!!)
        RegionHolder.addRegion(RegionHolder.findById("101020100")!!)
    }

    /**
     * Advances the main looper's clock by ms milliseconds and runs everything that falls due in
     * that window; 100 ms is the default grace period for posted work.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The entry flag is added onto whatever intent is given, and only 20 ms are idled after setup,
     * so work posted later has not run yet when this returns; the alert check idles again before
     * asserting.
     */
    private fun startMain(intent: Intent = Intent()): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent.putExtra("EXTRA_KEY_IS_FROM_ENTER", true)).setup().also { idle(20) }

    /**
     * True when some recorded event has this name and every given key/value pair appears in its
     * params; with no pairs the name alone decides, because all on an empty array is true.
     */
    private fun event(name: String, vararg kv: Pair<String, String>): Boolean {
        AppStatistics.flush()
        return AnalyticsProvider.EVENTS.any { e -> e.name == name && kv.all { e.params[it.first] == it.second } }
    }

    @Test
    fun fiveTabsFollowThePagerAndSwitchRequests() {
        val controller = startMain(Intent().putExtra("EXTRA_KEY_FROM_ALERT", "EXTRA_TO_TOMORROW"))
        val main = controller.get()
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        // Each tab's custom view is a TabItemView whose second child is the label TextView.
        val views = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView as TabItemView }
        assertEquals(listOf("天气", "15日", "空气", "视频", "我的"), views.map { (it.getChildAt(1) as TextView).text.toString() })
        // Also asserts that exactly one tab is selected at every check, so the index returned is
        // unambiguous.
        fun selected() = views.indexOfFirst { it.isSelected }.also { i -> assertEquals(1, views.count { it.isSelected }) }
        assertEquals(0, selected())
        // The tag follows the FragmentPagerAdapter form android:switcher:<pager id>:<position>; a
        // lambda, so each call looks the fragment up afresh.
        val forecast = { main.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:1") as ForecastFragment }

        // An alert for another day than today opens the forecast tab on sub page 2.
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(1, selected())
        assertEquals(2, forecast().viewModel.subPageIndex)

        // Setting the page directly must move the tab selection too, showing that the tabs follow
        // the pager.
        pager.currentItem = 3
        assertEquals(3, selected())
        // The sub page index 4 reaches the forecast fragment's view model and replaces the 2 set
        // by the alert launch.
        main.sendBroadcast(Intent("ACTION_SWITCH_TAB").putExtra("EXTRA_TAB_INDEX", 1).putExtra("EXTRA_SUB_PAGE_INDEX", 4))
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(4, forecast().viewModel.subPageIndex)

        // The toggle entry shows the toggle region (no location region: the first saved city).
        RegionHolder.setCurrentRegion(RegionHolder.findById("101020100")!!)
        // The current region is 101020100 before this intent, so the next assertion shows that the
        // Toggle entry switched to the first saved region.
        controller.newIntent(Intent().putExtra("EXTRA_KEY_JUMP_TO_MODULE", "Home").putExtra("EXTRA_KEY_ENTRY_NAME", "Toggle"))
        assertEquals("101010100", RegionHolder.getCurrentRegion()!!.id)
        assertTrue(event("toggle_clicked") && event("main_page_viewed", "entryway" to "toggle"))
        controller.newIntent(Intent().putExtra("EXTRA_KEY_JUMP_TO_MODULE", "Home").putExtra("EXTRA_KEY_ENTRY_NAME", "LocalPush"))
        assertTrue(event("local_push_clicked") && event("main_page_viewed", "entryway" to "localpush"))

        // A destroyed main screen leaves no switch receiver behind.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(main.application).registeredReceivers.none { it.intentFilter.hasAction("ACTION_SWITCH_TAB") })
    }

    @Test
    fun launchesAreCountedAndLaunchContentKeepsItsDailyQuota() {
        assertTrue(ContentManager.registry.registeredContentMap.isEmpty())
        val shown = ArrayList<String>()
        fun content(name: String, valid: Boolean) = object : ValidContentItem {
            override fun isValid() = valid
            override fun prepare() {}
            override fun show(activity: Activity, listener: ContentListener) { shown.add(name) }
            override fun getEventName() = name
        }
        val registry = ContentManager.registry
        try {
            mapOf("light" to true, "heavy" to true, "invalid" to false, "unweighted" to true)
                .forEach { (name, valid) -> registry.registeredContentMap[name] = content(name, valid) }
            registry.contentWeightMap.putAll(mapOf("light" to 1, "heavy" to 5, "invalid" to 9))
            val prefs = ContentManager.preferences
            val controller = startMain()
            val launch = { controller.newIntent(Intent()) }
            assertTrue("nothing on the first launch", shown.isEmpty())
            launch()
            assertEquals(listOf("heavy"), shown)
            assertTrue(event("AppLaunch_heavy_Viewed"))
            launch()
            assertEquals("nothing within 4 hours", 1, shown.size)
            // Two shows today already: nothing more today, whatever the gap.
            prefs.putLong("PREF_KEY_LAST_SHOW_CONTENT_TIME", Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0) }.timeInMillis)
            prefs.putInt("PREF_KEY_SHOW_AMOUNT_IN_TODAY", 2)
            launch()
            assertEquals(1, shown.size)
            // A new day starts the count again.
            prefs.putLong("PREF_KEY_LAST_SHOW_CONTENT_TIME", System.currentTimeMillis() - 24 * 3600 * 1000L)
            launch()
            assertEquals(2, shown.size)
            assertEquals(1, prefs.getInt("PREF_KEY_SHOW_AMOUNT_IN_TODAY", 0))
            assertEquals(5, prefs.getInt("PREF_KEY_APP_LAUNCH_AMOUNT", 0))
        } finally {
            registry.registeredContentMap.clear()
            registry.contentWeightMap.clear()
        }
    }

    @Test
    fun homeInterstitialAfterEntryIsShownAndClearedOnClose() {
        val main = startMain(Intent().putExtra("EXTRA_KEY_IS_ENTER_INSTERSTITIAL", true)).get()
        assertNull(main.interstitialAd)
        assertTrue(TestEnv.waitUntil(5_000) { idle(50); main.interstitialAd != null })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.dismiss()
        idle()
        assertNull(main.interstitialAd)
    }

    @Test
    fun secondBackPressShowsTheQuitInterstitialAndFinishesOnClose() {
        val main = startMain().get()
        main.onBackPressed()
        assertEquals(main.getString(R.string.main_back_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val where = arrayOf("placement" to "InterstitialAd", "app_place" to "HomeBack")
        assertTrue(event("inner_app_ad_chance", *where) && event("inner_app_ad_viewed", *where))
        (dialog.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0).performClick()
        assertTrue(event("inner_app_ad_clicked", *where))
        assertFalse(main.isFinishing)
        dialog.dismiss()
        idle()
        assertTrue(main.isFinishing)

        // With the quit ad switched off the second press just exits.
        TestEnv.useStubServer(mapOf("Application/Ads/SpecialAd/default/MainQuit/ShowAd" to false))
        val other = startMain().get()
        other.onBackPressed()
        assertFalse(other.isFinishing)
        val dialogs = ShadowDialog.getShownDialogs().size
        other.onBackPressed()
        idle()
        assertTrue(other.isFinishing)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }
}
