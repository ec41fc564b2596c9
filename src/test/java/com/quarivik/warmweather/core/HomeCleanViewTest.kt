/*
 * Checks the home clean card end to end in one pass: it places a 300,000-byte file in the app
 * cache, shows HomeMainView in a BaseActivity and idles the main looper so the scan can finish. It
 * then checks the card's mode, the junk size, the label history and the stored scan time. Next it
 * clicks the card's centre view to clean and checks the deleted file, the stored clean time and
 * the label. Last, it turns the pager and checks the slide analytics event. Each step depends on
 * the one before it, so the order matters.
 */
package com.quarivik.warmweather.core

import android.view.View
import androidx.core.widget.doAfterTextChanged
import com.oh.app.modules.clean.center.HomeMainView
import com.oh.framework.analytics.AnalyticsProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeCleanViewTest {
    @Test
    fun cleanCardScansJunkCountsUpAndCleansIt() {
        // The file size is the lower bound that the later junkSize check relies on.
        val junk = File(RuntimeEnvironment.getApplication().cacheDir, "junk.bin").apply { writeBytes(ByteArray(300_000)) }
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val home = HomeMainView(activity)
        activity.setContentView(home)
        val card = home.cleanView
        val shown = ArrayList<String>()
        // The listener is attached before the looper is idled, so every text the label passes
        // through is recorded, not only the final one.
        home.descLabel.doAfterTextChanged { shown.add(it.toString()) }
        // Idling the main looper with its clock moved five seconds lets the scan and the label's
        // count-up finish before any assertion runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(1, card.mode)
        assertTrue(card.junkSize >= 300_000)
        assertEquals("发现垃圾 " + FileSizeFormatter.format(card.junkSize, true), home.descLabel.text.toString())
        // More than two distinct texts means the size was shown counting up, not set once.
        assertTrue(shown.distinct().size > 2)
        assertEquals(View.VISIBLE, home.detailLabel.visibility)
        val store = KeyValueStore.getInstance("opt_junk_clean")
        assertTrue(store.getLong("LAST_SCAN_TIME", 0) > 0)

        // This click only cleans because the scan above left the card in mode 1.
        card.getCenterView().performClick()
        assertEquals(2, card.mode)
        assertFalse(junk.exists())
        assertTrue(store.getLong("LAST_CLEAN_TIME", 0) > 0)
        assertTrue(home.descLabel.text.startsWith("已用 "))
        assertEquals(View.GONE, home.detailLabel.visibility)

        home.viewPager.currentItem = 1
        assertEquals(1, home.currentPosition)
        // Pending statistics are flushed first, because the assertion reads
        // AnalyticsProvider.EVENTS directly.
        AppStatistics.flush()
        assertTrue(AnalyticsProvider.EVENTS.any { it.name == "mainpage_ad_slided" && it.params["type"] == "rightslide" })
    }
}
