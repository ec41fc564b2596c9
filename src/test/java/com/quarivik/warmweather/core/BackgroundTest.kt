/*
 * Exercises the app's background features end to end under Robolectric, through OptApplication and
 * its broadcasts, screen tasks, services and activities. Each test points the app at a stub server
 * with TestEnv.useStubServer, passing settings overrides keyed by slash-separated paths. It then
 * triggers a feature and checks posted notifications, started activities, server requests or
 * flushed analytics events. Events are cleared before each test. The process name is cleared after
 * each test, because startServiceProcess sets it to rerun onCreate as the notification service's
 * process. Time windows are built relative to the current clock, so a scope covers or misses now
 * whenever the test runs.
 */
package com.quarivik.warmweather.core

import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.BatteryManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.igexin.sdk.PushManager
import com.oh.app.OptApplication
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.app.common.KeyguardDismissActivity
import com.oh.app.main.MainActivity
import com.oh.app.modules.cityManager.CityChooseActivity
import com.oh.app.modules.externalAlert.ExternalAlertBatteryActivity
import com.oh.app.modules.externalAlert.ExternalAlertWeatherActivity
import com.oh.app.modules.push.GTLuckinActivity
import com.oh.app.modules.smartlocker.SmartLockerActivity
import com.oh.app.repositories.region.Region
import com.oh.framework.analytics.AnalyticsProvider
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * Cast to OptApplication so tests can rerun its onCreate.
     */
    private val app get() = RuntimeEnvironment.getApplication() as OptApplication
    /**
     * Shadowed manager used to switch notification permission off and to read posted notifications
     * by id.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun clearEvents() = AnalyticsProvider.EVENTS.clear()

    @After
    fun mainProcess() {
        // startServiceProcess sets this; clearing it keeps later tests from starting as the
        // service process.
        AppContextHolder.processName = null
    }

    private fun beijing(load: Boolean = false): Region {
        val region = RegionHolder.findById("101010100")!!
        RegionHolder.setCurrentRegion(region)
        if (load) {
            // The timestamp is taken before the refresh, so an update time at or after it proves
            // this refresh landed rather than older stored data.
            val start = System.currentTimeMillis()
            WeatherRepository.refresh(region.id)
            assertTrue(TestEnv.waitUntil { WeatherRepository.getUpdateTime(region.id) >= start && WeatherRepository.getWeatherData(region.id) != null })
        }
        return region
    }

    /** Runs the application's start again in the process the manifest names for the notification service. */
    private fun startServiceProcess() {
        // Takes the process name from the manifest entry of DaemonService, so the rerun onCreate
        // takes that process's path.
        AppContextHolder.processName = app.packageManager.getServiceInfo(ComponentName(app, DaemonLauncher.DaemonService::class.java), 0).processName
        app.onCreate()
    }

    private fun events(name: String): List<AnalyticsProvider.Event> {
        // Flushes first so events buffered by AppStatistics reach EVENTS before filtering.
        AppStatistics.flush()
        return AnalyticsProvider.EVENTS.filter { it.name == name }
    }

    /**
     * Drains the queue of started activities until one for cls turns up, or gives null. Activities
     * skipped on the way are consumed, so a later call cannot find them.
     */
    private fun started(cls: Class<*>) = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    /** What ScreenStateManager's receiver posts for a screen broadcast. */
    private fun screen(on: Boolean) {
        // Idling the main looper right after posting runs the task before the caller asserts.
        ScreenStateManager.mainHandler.post(if (on) ScreenOnTask.INSTANCE else ScreenOffTask.INSTANCE)
        ShadowLooper.idleMainLooper()
    }

    /** A settings time window from [from] to [to] minutes from now. */
    private fun window(from: Int, to: Int) = mapOf("From" to at(from), "To" to at(to))

    /**
     * The current time shifted by the given minutes, with seconds set to 0; at 10:30, at(-60)
     * gives Hour 9, Minute 30.
     */
    private fun at(minutes: Int) = Calendar.getInstance().apply { add(Calendar.MINUTE, minutes) }
        .let { mapOf("Hour" to it[Calendar.HOUR_OF_DAY], "Minute" to it[Calendar.MINUTE], "Second" to 0) }

    /**
     * Gives null for any dialog that is not an AppCompat AlertDialog or has no title.
     */
    private fun title(d: Dialog) = (d as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    @Test
    fun notificationPromptAfterFirstLocationAndAtStartWithinLimits() {
        // IntervalDays 0 allows a prompt on every launch, and TotalMaxCount 2 caps the prompts at
        // two.
        TestEnv.useStubServer(mapOf("Application/Modules/NotificationPermissionTip" to mapOf("IntervalDays" to 0, "TotalMaxCount" to 2)))
        notifications.setNotificationsEnabled(false)
        fun prompts() = ShadowDialog.getShownDialogs().filter { title(it) == "开启通知" }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first launch prompts nothing. The first location success prompts once, a second
        // launch prompts again, and a third launch stays at two because of the cap.
        assertEquals(0, prompts().size)
        main.onLocationSuccess(RegionHolder.findById("101010100")!!, "")
        // Each check idles the main looper for 100 ms, so delayed posts that show the prompt get
        // to run.
        assertTrue(TestEnv.waitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); prompts().size == 1 })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(2, prompts().size)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(2, prompts().size)
        (prompts().last() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The positive button leads to the system's notification settings for the app.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Settings.ACTION_APP_NOTIFICATION_SETTINGS })
    }

    @Test
    fun keepAliveServiceShowsWeatherNotification() {
        TestEnv.useStubServer()
        val shanghai = RegionHolder.findById("101020100")!!
        beijing(load = true)
        RegionHolder.setCurrentRegion(shanghai)
        // Loading Beijing first and then making Shanghai current leaves both saved, in that order.
        assertTrue(DaemonManager.param!!.notificationProvider is WeatherNotificationProvider)
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(services.contains(DaemonLauncher.DaemonService::class.java.name))
        startServiceProcess()
        // The service puts up its foreground notification, id 860001, after a second of
        // main-looper time.
        val service = Robolectric.buildService(DaemonLauncher.DaemonService::class.java).create().startCommand(0, 1).get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(860001, shadowOf(service).lastForegroundNotificationId)
        val notification = shadowOf(service).lastForegroundNotification
        // The toggle region (the first saved city here), which a tap on the notification makes current.
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE)!!.matches(Regex("北京 -?\\d+°")))
        assertEquals("Toggle", shadowOf(notification.contentIntent).savedIntent.getStringExtra("EXTRA_KEY_ENTRY_NAME"))
        // Turning the screen off in the service process starts the locker.
        screen(false)
        assertNotNull(started(SmartLockerActivity::class.java))

        // The main process deletes 北京: it saves the regions and broadcasts the change.
        KeyValueStore.getInstance("region_holder").putString("REGIONS", shanghai.id)
        app.sendBroadcast(Intent(RegionHolder.ACTION_REGION_CHANGED))
        // The service rebuilds the notification from the saved list, so the title changes to the
        // only remaining city.
        assertTrue(TestEnv.waitUntil { notifications.getNotification(860001)?.extras?.getString(Notification.EXTRA_TITLE)?.matches(Regex("上海 -?\\d+°")) == true })
    }

    /**
     * The base window of an hour on either side covers now, with no interval and one push per half
     * day. Extra pairs replace base keys, since the right side of map plus wins.
     */
    private fun localPush(vararg extra: Pair<String, Any>) = TestEnv.useStubServer(mapOf("Application/Modules/LocalPush" to
        mapOf("Enable" to true, "TimeScope" to arrayListOf(window(-60, 60)), "IntervalMinutes" to 0, "MaxCountAM" to 1, "MaxCountPM" to 1) + extra))

    @Test
    fun localPushShowsWeatherAndOpensMain() {
        localPush()
        beijing()
        app.sendBroadcast(Intent(app, LocalPushReceiver::class.java))
        assertTrue(TestEnv.waitUntil { notifications.getNotification(LocalPushWeatherCallback.LOCAL_PUSH_NOTIFICATION_ID) != null })
        val push = notifications.getNotification(LocalPushWeatherCallback.LOCAL_PUSH_NOTIFICATION_ID)
        assertEquals("北京", push.extras.getString(Notification.EXTRA_TITLE))
        // The push count for the current AM/PM half is stored as 1.
        assertEquals(1, LocalPushManager.store.getInt(LocalPushManager.getPushCountKey(Calendar.getInstance()[Calendar.AM_PM]), 0))
        // Opening main with the push's own content intent is what logs local_push_clicked.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(push.contentIntent).savedIntent).setup()
        assertTrue(TestEnv.waitUntil { events("local_push_clicked").isNotEmpty() })
    }

    @Test
    fun localPushChecksSwitchWindowIntervalAndHalfDayCount() {
        beijing()
        // Applies the settings, clears events, fires the receiver and reports whether
        // local_push_can_show was logged.
        fun canShow(vararg extra: Pair<String, Any>): Boolean {
            localPush(*extra)
            AnalyticsProvider.EVENTS.clear()
            app.sendBroadcast(Intent(app, LocalPushReceiver::class.java))
            ShadowLooper.idleMainLooper()
            return events("local_push_can_show").isNotEmpty()
        }
        assertFalse(canShow("Enable" to false))
        // A window that starts an hour from now does not cover now.
        assertFalse(canShow("TimeScope" to arrayListOf(window(60, 120))))
        // A window whose From (now+2) lies after its To (now+1) is still taken to cover now.
        assertTrue(canShow("TimeScope" to arrayListOf(window(2, 1))))
        // The shown push stores its time, which the interval check below depends on.
        assertTrue(TestEnv.waitUntil { LocalPushManager.store.getLong("MMKV_KEY_LAST_PUSH", 0) > 0 })
        // A 60-minute interval blocks a push right after the last one.
        assertFalse(canShow("IntervalMinutes" to 60))
        // With the interval back at 0, the one push allowed this half day is already used.
        assertFalse(canShow())
    }

    @Test
    fun weatherAlertAfterLockerWithinDailyCapAndBatteryAlertOnCharging() {
        TestEnv.useStubServer(mapOf("Application/Modules/ExternalAlert/Weather" to
            mapOf("Enable" to true, "MaxCountOneDay" to 1, "TimeScope" to arrayListOf(window(-60, 60)))))
        // Alerts after the locker are handled in the service process.
        startServiceProcess()
        fun dismissed(): Intent? {
            app.sendBroadcast(Intent("app.intent.action.SMART_LOCKER_DISMISSED_2"))
            ShadowLooper.idleMainLooper()
            return started(ExternalAlertWeatherActivity::class.java)
        }
        // The first dismissal shows no alert and the second does. A third shows none, because
        // MaxCountOneDay is 1.
        assertNull(dismissed())
        val alert = dismissed()!!
        // With the main screen open, "查看详情" lands on the alert's day of the forecast tab.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("EXTRA_KEY_IS_FROM_ENTER", true)).setup()
        val screen = Robolectric.buildActivity(ExternalAlertWeatherActivity::class.java, alert).setup().get()
        (screen.weatherView.parent as ViewGroup).getChildAt(2).performClick()
        // Main receives the intent the alert screen started.
        main.newIntent(started(MainActivity::class.java)!!)
        ShadowLooper.idleMainLooper()
        val pager = main.get().findViewById<ViewPager>(R.id.view_pager)
        assertEquals(1, pager.currentItem)
        val forecast = main.get().supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:1") as ForecastFragment
        // A PM alert opens the forecast's sub page 2, and any other alert opens sub page 1.
        assertEquals(if (alert.getStringExtra("EXTRA_AM_PM") == "PM") 2 else 1, forecast.viewModel.subPageIndex)
        assertNull(dismissed())

        // Writing the lock-screen switch to the store records a time in slot 0 of the zeroed
        // openedTimes.
        AlertStateHolder.instance.openedTimes.fill(0)
        KeyValueStore.getInstance("screen_lock").putBoolean("IS_SCREEN_LOCK_OPENED", true)
        assertTrue(AlertStateHolder.instance.openedTimes[0] > 0)
        // A sticky battery intent with AC power, followed by screen on, starts the battery alert.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        screen(true)
        assertNotNull(started(ExternalAlertBatteryActivity::class.java))
    }

    @Test
    fun lockerOnScreenOffShowsWeatherAndSlideDismissesIt() {
        TestEnv.useStubServer()
        beijing(load = true)
        startServiceProcess()
        screen(false)
        val locker = Robolectric.buildActivity(SmartLockerActivity::class.java, started(SmartLockerActivity::class.java)!!).setup()
        val activity = locker.get()
        assertTrue(activity.header.weatherView.text.startsWith("北京"))
        assertTrue(activity.slideView.isFlashing)
        // The request count is taken here, so only requests sent after the slide are checked.
        val requests = TestEnv.server.requests.size
        val width = activity.resources.displayMetrics.widthPixels.toFloat()
        // A touch down at x 0 and up at the full screen width is a complete slide, which finishes
        // the locker.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 100f, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, width, 100f, 0))
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        // Dismissal starts KeyguardDismissActivity, which finishes on its own; a Beijing weather
        // request follows.
        val keyguard = Robolectric.buildActivity(KeyguardDismissActivity::class.java, started(KeyguardDismissActivity::class.java)!!).setup()
        ShadowLooper.idleMainLooper()
        assertTrue(keyguard.get().isFinishing)
        assertTrue(TestEnv.waitUntil { TestEnv.server.requests.drop(requests).any { "101010100" in it } })

        assertNotNull(activity.header.timer)
        // Destroying the locker releases its header timer.
        locker.pause().stop().destroy()
        assertNull(activity.header.timer)
        // With the lock-screen switch off, screen off starts no locker.
        KeyValueStore.getInstance("screen_lock").putBoolean("IS_SCREEN_LOCK_OPENED", false)
        screen(false)
        assertNull(started(SmartLockerActivity::class.java))
    }

    @Test
    fun idleStartupStartsHourlyRefreshOfWeatherAndNotification() {
        TestEnv.useStubServer(mapOf("Application/Modules/ExternalScreenAd/Enable" to true))
        beijing()
        // Reset before startup so a value left by an earlier test does not carry over.
        ExternalScreenState.started = false
        val requests = TestEnv.server.requests.size
        startServiceProcess()
        // Startup as the service process posts notification 860001 and requests Beijing's realtime
        // weather.
        assertTrue(TestEnv.waitUntil { notifications.getNotification(860001) != null })
        assertTrue(TestEnv.server.requests.drop(requests).any { "realtime" in it && "101010100" in it })
        // A locker dismissal with suffix 1 logs external_screen_ad_chance when the external screen
        // ad is enabled.
        app.sendBroadcast(Intent("app.intent.action.SMART_LOCKER_DISMISSED_1"))
        assertTrue(TestEnv.waitUntil { events("external_screen_ad_chance").isNotEmpty() })
    }

    @Test
    fun weChatReRegistersOnRefreshAndPushLandsInApp() {
        TestEnv.useStubServer(mapOf("WeChat/AppID" to "wx_test"))
        // Rerunning onCreate with the stubbed AppID creates the WeChat API.
        app.onCreate()
        assertNotNull(WeChatApiHolder.api)
        val registered = ArrayList<Any?>()
        // The proxy records registerApp's first argument. It returns false for boolean methods and
        // null for every other method.
        WeChatApiHolder.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "registerApp") registered.add(args[0])
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IWXAPI
        // The WeChat refresh broadcast makes the app register again with the configured id.
        app.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("wx_test"), registered)

        assertTrue(PushManager.getInstance().isInitialized())
        // The push SDK is set up with GTLuckinActivity as its landing screen, which forwards to
        // main and finishes.
        assertEquals(GTLuckinActivity::class.java, PushManager.getInstance().pushActivity)
        val landing = Robolectric.buildActivity(GTLuckinActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        assertTrue(landing.isFinishing)
    }

    @Test
    fun returnFromHomeRefreshesStaleWeather() {
        TestEnv.useStubServer()
        val region = beijing()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Another screen of the app (the home page refreshes stale data on its own resume).
        val other = Robolectric.buildActivity(CityChooseActivity::class.java).setup()
        // Backdates the last update by 11 minutes, then pauses and resumes the other screen. It
        // reports whether a Beijing request follows within five seconds.
        fun refreshedOnResume(): Boolean {
            // An always-false condition makes this a plain one-second pause.
            TestEnv.waitUntil(1_000) { false }
            KeyValueStore.getInstance("weather_load_config").putLong("${region.id}_LAST_UPDATE_TIME", System.currentTimeMillis() - 11 * 60_000L)
            val requests = TestEnv.server.requests.size
            other.pause().resume()
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            return TestEnv.waitUntil(5_000) { TestEnv.server.requests.drop(requests).any { "101010100" in it } }
        }
        // A plain resume does not refresh, while a resume after the home-key system-dialog
        // broadcast does.
        assertFalse(refreshedOnResume())
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        assertTrue(refreshedOnResume())
    }
}
