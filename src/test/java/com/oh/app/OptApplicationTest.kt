/*
 * Robolectric tests of what OptApplication.onCreate sets up, depending on the process name placed
 * in AppContextHolder. The main-process test checks ads, daemon parameters and services, push,
 * region restore, offline weather rebuild, the region-changed receiver and speech. The
 * service-process test checks screen-state listeners, store observers, receivers registered at
 * once and those registered from the idle handler. The last test loops over process and config
 * pairs to see when daemon services start. Each test rewrites settings through
 * TestEnv.useStubServer before calling onCreate again, and resetProcess clears the process name
 * afterwards.
 */
package com.oh.app

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.igexin.sdk.PushManager
import com.oh.ad.core.OhAds
import com.oh.app.modules.push.GTLuckinActivity
import com.quarivik.warmweather.core.AlertStateHolder
import com.quarivik.warmweather.core.AnalyticsEventLogger
import com.quarivik.warmweather.core.AppContextHolder
import com.quarivik.warmweather.core.DaemonLauncher
import com.quarivik.warmweather.core.DaemonManager
import com.quarivik.warmweather.core.ExternalAlertHandler
import com.quarivik.warmweather.core.ExternalScreenState
import com.quarivik.warmweather.core.ExternalWeatherAlertReceiver
import com.quarivik.warmweather.core.KeyValueStore
import com.quarivik.warmweather.core.LocalPushReceiver
import com.quarivik.warmweather.core.LockerDismissedRefreshReceiver
import com.quarivik.warmweather.core.RegionChangedReceiver
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.ScreenLockManager
import com.quarivik.warmweather.core.ScreenStateManager
import com.quarivik.warmweather.core.ScreenStateMonitor
import com.quarivik.warmweather.core.SmartLockerDismissedReceiver
import com.quarivik.warmweather.core.SpeechInitListener
import com.quarivik.warmweather.core.SpeechManager
import com.quarivik.warmweather.core.WeatherManager
import com.quarivik.warmweather.core.WeatherNotificationProvider
import com.quarivik.warmweather.core.WeatherRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptApplicationTest {
    /**
     * Robolectric has already started this application once, so each test's onCreate call is a
     * second start over existing state.
     */
    private val app = RuntimeEnvironment.getApplication() as OptApplication
    private val shadowApp = shadowOf(app)

    @After
    fun resetProcess() { AppContextHolder.processName = null }

    /**
     * Class names of the receivers registered for an action, so membership can be asserted without
     * holding receiver instances.
     */
    private fun receivers(action: String) = shadowApp.getReceiversForIntent(Intent(action)).map { it.javaClass.name }

    /**
     * Class names of services started so far, in start order; tests clear the list before onCreate
     * so only its starts count.
     */
    private fun startedServices() = shadowApp.allStartedServices.map { it.component!!.className }

    @Test
    fun mainProcessStartSetsUpEveryPart() {
        TestEnv.useStubServer()
        // A previous run left a saved city and its fetched weather; the start rebuilds them offline.
        val code = "101020100"
        // Saves the code as both the region list and the current region so RegionHolder has
        // something to restore.
        KeyValueStore.getInstance("region_holder").apply { put("REGIONS", code); put("CURRENT", code) }
        // Fetching once writes the stored JSON; clearing the in-memory cache afterwards means any
        // weather seen after onCreate comes from the offline rebuild.
        val fetch = WeatherRepository.refresh(code)
        assertTrue(TestEnv.waitUntil { fetch.isCompleted })
        WeatherManager.regionCache.clear()
        // The daemon parameter, started services and the old TTS instance are reset or remembered
        // so each assertion below reflects this onCreate call only.
        DaemonManager.param = null
        shadowApp.clearStartedServices()
        val oldTts = SpeechManager.tts

        app.onCreate()

        assertTrue(OhAds.application === app && OhAds.config.analytics is AnalyticsEventLogger)
        assertTrue(DaemonManager.param!!.run { tested && showNotificationDelay && notificationProvider is WeatherNotificationProvider })
        // Exactly three services, in this order: daemon, assist, partner.
        assertEquals(listOf(DaemonLauncher.DaemonService::class.java.name, DaemonLauncher.AssistService::class.java.name,
            DaemonLauncher.PartnerService::class.java.name), startedServices())
        assertEquals(listOf(code), RegionHolder.getRegionList().map { it.id })
        assertEquals(code, RegionHolder.getCurrentRegion()?.id)
        // Polled because the cache is rebuilt asynchronously; getWeatherData reads only the cache
        // emptied above.
        assertTrue(TestEnv.waitUntil { WeatherRepository.getWeatherData(code) != null })
        assertTrue(PushManager.getInstance().isInitialized)
        assertEquals(GTLuckinActivity::class.java, PushManager.getInstance().pushActivity)
        assertTrue(RegionChangedReceiver::class.java.name in receivers(RegionHolder.ACTION_REGION_CHANGED))
        // A new text-to-speech instance must be created, with SpeechInitListener as its init
        // listener.
        assertNotSame(oldTts, SpeechManager.tts)
        assertTrue(shadowOf(SpeechManager.tts!!).onInitListener is SpeechInitListener)
    }

    @Test
    fun serviceProcessStartSetsUpLockerParts() {
        // Turning ExternalScreenAd on is what lets the idle handler register the locker-dismissed
        // receiver checked at the end.
        TestEnv.useStubServer(mapOf("Application/Modules/ExternalScreenAd/Enable" to true))
        AppContextHolder.processName = "${app.packageName}:service"
        // Both are reset so the state left by this onCreate can be told apart from the earlier
        // start.
        ExternalScreenState.started = false
        AlertStateHolder.instance.openedTimes.fill(0)

        app.onCreate()

        assertTrue(ScreenStateMonitor.listener is ExternalAlertHandler)
        assertTrue(ScreenStateManager.listeners.containsAll(listOf(ScreenStateMonitor, ScreenLockManager)))
        // The store observers hear the switches and let the listener mark each lock opened.
        KeyValueStore.getInstance("screen_lock").apply {
            put("IS_SCREEN_LOCK_OPENED", true)
            put("MMKV_KEY_IS_CHARGING_LOCK_OPENED", true)
        }
        // Every counter must be above zero, proving both writes above reached the listener through
        // the store observers.
        assertTrue(AlertStateHolder.instance.openedTimes.all { it > 0 })
        assertTrue(receivers("app.intent.action.SMART_LOCKER_DISMISSED_2")
            .containsAll(listOf(ExternalWeatherAlertReceiver::class.java.name, LockerDismissedRefreshReceiver::class.java.name)))
        // The idle handler starts the hourly task, then (ExternalScreenAd on) the locker-dismissed receiver.
        val main = Handler(Looper.getMainLooper())
        assertTrue(TestEnv.waitUntil {
            // The empty post gives each poll a message to run, after which the queue drains and
            // idle handlers can fire.
            main.post {}
            SmartLockerDismissedReceiver::class.java.name in receivers("app.intent.action.SMART_LOCKER_DISMISSED_1")
        })
        // The started task shows up as a broadcast whose component is LocalPushReceiver.
        assertTrue(TestEnv.waitUntil { shadowApp.broadcastIntents.any { it.component?.className == LocalPushReceiver::class.java.name } })
    }

    @Test
    fun daemonStartFollowsConfigOutsideAuxiliaryProcesses() {
        // Cases: main process with the global switch off, main process with the default-channel
        // switch off, and the daemon process with the global switch off.
        for ((process, path) in listOf("" to "Application/Daemon/Active", "" to "Application/Daemon/ChannelActive/default",
                ":daemon" to "Application/Daemon/Active")) {
            TestEnv.useStubServer(mapOf(path to false))
            AppContextHolder.processName = app.packageName + process
            DaemonManager.param = null
            shadowApp.clearStartedServices()
            app.onCreate()
            if (process.isEmpty()) {
                // The path is passed as the assertion message so a failure names its case.
                assertNull(path, DaemonManager.param)
                assertEquals(path, emptyList<String>(), startedServices())
            } else {
                // Auxiliary processes always start the daemon services, whatever the settings say.
                assertEquals(3, startedServices().size)
            }
        }
    }
}
