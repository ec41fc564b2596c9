/*
 * Tests LocationHelper's repeating alarm and listener handling through Robolectric's
 * LocationManager and AlarmManager shadows. The two helpers prepare each test: resetLocationHelper
 * re-points the singleton's client, alarm and receiver at the current Application, and giveFix
 * sets a GPS last-known location. Each test registers one callback that collects regions and
 * counts failures.
 */
package com.quarivik.warmweather.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import com.amap.api.location.AMapLocationClient
import com.oh.app.repositories.region.Region
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** LocationHelper is an object built on the first test's Application: point it at this test's one. */
internal fun resetLocationHelper() {
    val app = RuntimeEnvironment.getApplication()
    // Clearing the listeners stops callbacks from earlier tests from receiving results.
    LocationHelper.listeners.clear()
    LocationHelper.updateListener = null
    LocationHelper.locationClient = AMapLocationClient(app)
    LocationHelper.alarmManager = app.getSystemService(AlarmManager::class.java)
    // The intent action matches the receiver's filter below, so sending this PendingIntent reaches
    // alarmReceiver as if the alarm had fired.
    LocationHelper.alarmPendingIntent = PendingIntent.getBroadcast(app, 0, Intent("weather.alarm.intent.action"), 0)
    app.registerReceiver(LocationHelper.alarmReceiver, IntentFilter("weather.alarm.intent.action"))
}

/** Gives the device a GPS fix whose extras carry the place, as the location stand-in reads it. */
internal fun giveFix(adCode: String, poi: String, lat: Double, lon: Double) {
    val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
    manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    // The place is passed in the location's extras under "adCode" and "poiName".
    manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon
        extras = Bundle().apply { putString("adCode", adCode); putString("poiName", poi) }
    })
}

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private val found = ArrayList<Region>()
    private var failures = 0
    private val callback = object : LocationHelper.LocationCallback {
        override fun onLocationSuccess(region: Region, poi: String) { found.add(region) }
        override fun onLocationFailed() { failures++ }
    }

    @Before
    fun setUp() {
        resetLocationHelper()
        LocationHelper.addListener("test", callback)
    }

    @Test
    fun alarmRepeatsLocatingUntilAFixMatchesACity() {
        LocationHelper.startLocation(true)
        ShadowLooper.idleMainLooper()
        // A forced start with no fix reports one failure and schedules the repeating alarm.
        assertEquals(1, failures)
        val alarms = shadowOf(LocationHelper.alarmManager)
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The alarm repeats every 300,000 ms, which is five minutes.
        assertEquals(300000L, alarm.interval)
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)

        giveFix("110108", "中关村", 39.98, 116.31)
        // Sending the operation delivers the alarm broadcast without waiting for the interval.
        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()
        // The test expects adCode 110108 to map to region 101010200, with the POI name used as the
        // display name.
        assertEquals(listOf("101010200"), found.map { it.id })
        assertEquals("中关村", found[0].displayName)
        assertEquals(39.98f, LocationHelper.getSavedLatitude().toFloat())
        assertEquals(116.31f, LocationHelper.getSavedLongitude().toFloat())
        // A successful fix cancels the repeating alarm.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    // The forced request keeps its listener when an unforced one follows; an unforced one alone reports nothing
    @Test
    fun forcedRequestStillGetsItsFixAfterAnUnforcedOne() {
        // An empty POI name makes the region's own name the expected display name below.
        giveFix("310112", "", 31.11, 121.38)
        LocationHelper.startLocation(false)
        ShadowLooper.idleMainLooper()
        // An unforced start reports nothing even when a fix is available.
        assertTrue(found.isEmpty())

        LocationHelper.startLocation(true)
        // Both starts run before the looper is idled, so the unforced call comes while the forced
        // one is still pending.
        LocationHelper.startLocation(false)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("101020200"), found.map { it.id })
        assertEquals("闵行", found[0].displayName)
    }
}
