/*
 * Tests the Wi-Fi security items shown through the shared Adapter and the speed test they launch.
 * show hosts the given items in a RecyclerView inside a bare BaseActivity and idles the looper so
 * that rows are bound. speedTest sets the speed test URL in the server config, clears recorded
 * events, taps the security item's button, starts the captured intent and waits for the result
 * label; report then reads the single finished-animation event. The device header test checks that
 * tapping the header hides its device rows and that a second tap restores them.
 */
package com.oh.app.modules.wifisecurity

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.framework.analytics.AnalyticsProvider
import com.quarivik.warmweather.core.Adapter
import com.quarivik.warmweather.core.AppStatistics
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.BaseItem
import com.quarivik.warmweather.core.WifiDeviceHeaderAdapter
import com.quarivik.warmweather.core.WifiDeviceItem
import com.quarivik.warmweather.core.WifiSecurityItem
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WifiSecurityTest {
    private fun show(vararg items: BaseItem): RecyclerView {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = Adapter(items.toList()) }
        activity.setContentView(list)
        ShadowLooper.idleMainLooper()
        return list
    }

    /** Opens the speed test from the security item's button against [file] of the stand-in server. */
    private fun speedTest(file: String): WifiSecurityTestSpeedActivity {
        // The URL points at a file on the test server, so a missing file gives a test in which
        // nothing is transferred.
        TestEnv.useStubServer(mapOf("Application/Modules/WifiSecurity/SpeedTestUrl" to TestEnv.server.getBaseUrl() + file))
        // Cleared here so that report finds exactly one speedtest_anim_finished event; single
        // throws if there are none or several.
        AnalyticsProvider.EVENTS.clear()
        show(WifiSecurityItem("网络测速")).getChildAt(0).findViewById<View>(R.id.speed_test_button).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val speed = Robolectric.buildActivity(WifiSecurityTestSpeedActivity::class.java, intent).setup().get()
        // The label switching to its download text marks the measurement as finished.
        assertTrue(TestEnv.waitUntil { speed.resultLabel.text.startsWith("下载") })
        // Flushing makes the click event queued through AppStatistics reach EVENTS before it is
        // checked.
        AppStatistics.flush()
        assertTrue(AnalyticsProvider.EVENTS.any { it.name == "wifisecurity_speedtestbutton_clicked" })
        return speed
    }

    private fun report() = AnalyticsProvider.EVENTS.single { it.name == "speedtest_anim_finished" }.params

    @Test
    fun speedTestMeasuresDownloadAndUploadAndReports() {
        val speed = speedTest("/about.html")
        assertTrue(speed.downloadSpeed > 0 && speed.uploadSpeed > 0)
        assertEquals(setOf("downloadspeed", "uploadspeed"), report().keys)
    }

    @Test
    fun speedTestOfMissingFileReportsNothingTransferred() {
        val speed = speedTest("/missing.bin")
        assertEquals(0L to 0L, speed.downloadSpeed to speed.uploadSpeed)
        // With nothing transferred, both speeds are 0 and the report puts each in the lowest band,
        // 0-1MB.
        assertEquals(mapOf("downloadspeed" to "0-1MB", "uploadspeed" to "0-1MB"), report())
    }

    @Test
    fun deviceHeaderCollapsesAndExpandsItsDevices() {
        // The header is built with count 2 and holds the two device items it hides or shows.
        val header = WifiDeviceHeaderAdapter(2).apply { items.add(WifiDeviceItem("手机")); items.add(WifiDeviceItem("电脑")) }
        // The list starts expanded with the header followed by its devices, 3 rows in all.
        val list = show(header, *header.items.toTypedArray())
        val row = list.getChildAt(0)
        assertEquals("已连接设备 2 台", row.findViewById<TextView>(R.id.device_num_label).text.toString())
        row.performClick()
        ShadowLooper.idleMainLooper()
        // Collapsed, only the header row remains, and its arrow is rotated to -90 degrees.
        assertEquals(1 to -90f, list.adapter!!.itemCount to row.findViewById<AppCompatImageView>(R.id.arrow_image_view).rotation)
        row.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("电脑", (list.getChildAt(2) as TextView).text.toString())
    }
}
