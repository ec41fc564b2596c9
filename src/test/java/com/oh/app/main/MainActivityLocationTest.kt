/*
 * Tests how MainActivity and the city manager ask for location permission, switch LocationDialog
 * between its states and save the located region, with weather from the stub server and giveFix
 * queuing the next location result. setUp re-initialises RegionHolder and resets LocationHelper
 * before each test. locate feeds a granted result for request code 1002 straight into
 * onRequestPermissionsResult, skipping the system prompt, and shown returns whichever state layout
 * the dialog currently displays so tests can compare it by identity with a binding root.
 */
package com.oh.app.main

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.NotificationManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.app.modules.cityManager.CityManageActivity
import com.quarivik.warmweather.core.LocationDialog
import com.quarivik.warmweather.core.LocationHelper
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.WeatherRepository
import com.quarivik.warmweather.core.giveFix
import com.quarivik.warmweather.core.resetLocationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityLocationTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestEnv.useStubServer()
        RegionHolder.init()
        resetLocationHelper()
    }

    /**
     * The content frame holds one state layout at a time; its first child is that state's root.
     */
    private fun shown(dialog: LocationDialog): View? = dialog.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

    private fun locate(main: MainActivity) = main.onRequestPermissionsResult(1002, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))

    @Test
    fun locatesTheFirstCityAfterThePermissionDialog() {
        // With a rationale due, the first dialog is the app's own explanation rather than a
        // LocationDialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ask = ShadowDialog.getLatestDialog()
        assertFalse(ask is LocationDialog)
        // Its go button must request fine location and close the explanation.
        ask.findViewById<View>(R.id.go_button).performClick()
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        assertFalse(ask.isShowing)

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // GPS on and a fix queued let locating succeed; notifications disabled make the guide
        // dialog appear after the success.
        shadowOf(main.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        giveFix("110101", "天安门", 39.9087, 116.3975)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        locate(main)
        val dialog = ShadowDialog.getLatestDialog() as LocationDialog
        // Locating opens the dialog in its locating state with the locating text.
        assertSame(dialog.locationingBinding.root, shown(dialog))
        assertEquals("正在定位…", dialog.locationingBinding.bodyLabel.text.toString())

        // Polled because the fix, region lookup and weather load finish off the main thread.
        assertTrue(TestEnv.waitUntil { dialog.locationingBinding.bodyLabel.text.toString() == "定位成功" })
        assertEquals("北京", dialog.locationingBinding.tvCurrentLocation.text.toString())
        // The fix's region becomes both the location region and the current one, and its weather
        // is cached.
        assertEquals("101010100", RegionHolder.getLocationRegion()?.id)
        assertEquals("101010100", RegionHolder.getCurrentRegion()?.id)
        assertNotNull(WeatherRepository.getWeatherData("101010100"))
        // Both sides are compared as Float, so only float precision has to match.
        assertEquals(39.9087f, LocationHelper.getSavedLatitude().toFloat())
        assertEquals(116.3975f, LocationHelper.getSavedLongitude().toFloat())
        // The main screen's city label carries the place name passed to giveFix, while the dialog
        // showed the region's name.
        assertTrue(TestEnv.waitUntil { main.findViewById<TextView>(R.id.tv_current_city).text.toString() == "天安门" })
        // Each round moves the clock 100 ms so the dialog's delayed dismissal can come due.
        assertTrue(TestEnv.waitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); !dialog.isShowing })
        // Notifications are not allowed yet: the guide asks for them after the success.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        // The latest dialog is now the notification guide, and its message must match exactly.
        assertEquals("开启通知，及时收到天气预警和每日天气。", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // With every city removed, locating again shows the dialog again.
        RegionHolder.removeRegion(RegionHolder.getLocationRegion()!!)
        // With no cities left, locating reopens the same dialog object.
        locate(main)
        assertTrue(dialog.isShowing)
    }

    // No fix → retry (again locating) or pick manually; no network; no location service
    @Test
    fun locationStateDialogFollowsFixNetworkAndService() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Built but not created, so GPS can be enabled before setup runs onCreate; with the
        // permission already granted, locating starts at once.
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val main = controller.get()
        val gps = shadowOf(main.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        controller.setup()
        val dialog = ShadowDialog.getLatestDialog() as LocationDialog
        // No fix was queued in this test, so locating ends in the retry state.
        assertTrue(TestEnv.waitUntil { shown(dialog) === dialog.retryBinding.root })
        // Retry returns to the locating state and, still without a fix, falls back to retry.
        dialog.retryBinding.goButton.performClick()
        assertSame(dialog.locationingBinding.root, shown(dialog))
        assertTrue(TestEnv.waitUntil { shown(dialog) === dialog.retryBinding.root })
        // Choosing a city manually closes the dialog.
        dialog.retryBinding.tvManually.performClick()
        assertFalse(dialog.isShowing)

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is kept so it can be restored after the offline case.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network, locating shows the no-WiFi state, whose button opens WiFi
        // settings.
        connectivity.setActiveNetworkInfo(null)
        locate(main)
        assertTrue(dialog.isShowing)
        assertSame(dialog.failedWithoutWifiBinding.root, shown(dialog))
        dialog.failedWithoutWifiBinding.goButton.performClick()
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main).nextStartedActivity.action)
        dialog.failedWithoutWifiBinding.ivClose.performClick()
        assertFalse(dialog.isShowing)

        connectivity.setActiveNetworkInfo(network)
        // Network restored but GPS off: the no-GPS state appears, and its button opens location
        // settings.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locate(main)
        assertSame(dialog.failedWithoutGpsBinding.root, shown(dialog))
        dialog.failedWithoutGpsBinding.goButton.performClick()
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).nextStartedActivity.action)
        dialog.failedWithoutGpsBinding.ivClose.performClick()
        assertFalse(dialog.isShowing)
        ShadowLooper.idleMainLooper()
        // None of these failures saved a city.
        assertTrue(RegionHolder.getRegionList().isEmpty())
    }

    // On a later start the fix moves the saved location region in place; a list of manual cities is left alone
    @Test
    fun laterFixMovesOnlyASavedLocationRegion() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // The fix points elsewhere, but with only a manual city saved the list must stay as it is.
        giveFix("310112", "莘庄", 31.11, 121.38)
        RegionHolder.addRegion(RegionHolder.findById("101010100")!!)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("101010100"), RegionHolder.getRegionList().map { it.id })

        // Marks a location region and makes it current, so the next start's fix has a saved
        // location region to replace.
        RegionHolder.setLocationRegion(RegionHolder.findById("101010200")!!)
        RegionHolder.setCurrentRegion(RegionHolder.findById("101010200")!!)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(TestEnv.waitUntil { RegionHolder.getLocationRegion()?.id == "101020200" })
        // The located region replaces the old one, is listed first, and the manual city is kept.
        assertEquals(listOf("101020200", "101010100"), RegionHolder.getRegionList().map { it.id })
        assertEquals("莘庄", RegionHolder.getCurrentRegion()?.displayName)
    }

    // Denying the permission opens the city manager without a way back; locating from there saves the city
    @Test
    fun denialLeadsToTheCityManagerWhereLocatingWorks() {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains every started activity; none may be the city manager before the denial.
        assertFalse(generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == CityManageActivity::class.java.name })
        // A denied result for the same request code sends the user to the city manager.
        main.onRequestPermissionsResult(1002, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CityManageActivity::class.java.name, intent.component?.className)
        val manage = Robolectric.buildActivity(CityManageActivity::class.java, intent).setup().get()
        // Back is refused, so the manager opened this way stays open.
        manage.onBackPressed()
        assertFalse(manage.isFinishing)

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        giveFix("310000", "外滩", 31.24, 121.49)
        // The manager's own locate button opens a LocationDialog in its locating state.
        manage.findViewById<View>(R.id.tv_locate).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LocationDialog
        assertSame(dialog.locationingBinding.root, shown(dialog))
        // MainActivity, still listening, may set the location region first; the city manager closes its dialog once loaded.
        assertTrue(TestEnv.waitUntil { !dialog.isShowing })
        // The fix's region ends up as both the location and the current region with its weather
        // cached, and the manager then opens MainActivity.
        assertEquals("101020100", RegionHolder.getLocationRegion()?.id)
        assertEquals("101020100", RegionHolder.getCurrentRegion()?.id)
        assertNotNull(WeatherRepository.getWeatherData("101020100"))
        assertEquals(MainActivity::class.java.name, shadowOf(manage).nextStartedActivity.component?.className)
    }
}
