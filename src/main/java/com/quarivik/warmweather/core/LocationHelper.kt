/*
 * Runs one shared location client: startLocation sets its options and result listener, restarts
 * it, and schedules a repeating alarm whose broadcast starts location again, so attempts repeat
 * until LocationUpdateListener finds a region and cancels the alarm. Callers register by key in
 * listeners, held weakly, to hear success or failure, and saved coordinates are kept as floats in
 * a key-value store under LAT and LONG. The object registers its alarm receiver once, when it is
 * first used.
 */
package com.quarivik.warmweather.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.SystemClock
import android.provider.Settings
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.oh.app.repositories.region.Region
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

object LocationHelper {
    var store: KeyValueStore = KeyValueStore.getInstance("MMKV_FILE_LOCATION")

    fun getSavedLatitude(): Double {
        val mmkv: MMKV? = store.mmkv
        // Without a backing store this yields 1.0; otherwise it yields the saved value, or
        // 39.90923 when none has been saved, widened from Float.
        return mmkv?.getFloat("LAT", 39.90923f)?.toDouble() ?: 1.0
    }

    fun getSavedLongitude(): Double {
        val mmkv: MMKV? = store.mmkv
        return mmkv?.getFloat("LONG", 116.39743f)?.toDouble() ?: 1.0
    }

    fun openLocationSettings(context: Context) {
        val intent: Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        context.startActivity(intent)
    }

    fun openWifiSettings(context: Context) {
        val intent: Intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        context.startActivity(intent)
    }

    /**
     * Weak references keep registration from holding callbacks alive; cleared ones are skipped
     * when results are delivered. A repeated key replaces the earlier callback.
     */
    var listeners: LinkedHashMap<String, WeakReference<LocationCallback>> = LinkedHashMap()
    var locationClient: AMapLocationClient = AMapLocationClient(AppContextHolder.appContext)
    var updateListener: LocationUpdateListener? = null

    interface LocationCallback {
        fun onLocationSuccess(region: Region, poi: String)
        fun onLocationFailed()
    }

    fun isGpsEnabled(context: Context): Boolean {
        val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun addListener(key: String, listener: LocationCallback) {
        listeners[key] = WeakReference(listener)
    }

    fun removeListener(key: String) {
        listeners.remove(key)
    }

    /**
     * 300000 ms is five minutes; the same value is read back as the repeat interval of the retry
     * alarm.
     */
    val locationOption: AMapLocationClientOption = AMapLocationClientOption().apply {
        setInterval(300000L)
        setMockEnable(false)
        setLocationCacheEnable(false)
    }

    /**
     * Both are assigned in init, which runs after alarmReceiver above is built, so the receiver
     * exists when it is registered.
     */
    var alarmManager: AlarmManager
    var alarmPendingIntent: PendingIntent
    val alarmReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the alarm's own action restarts location; other broadcasts reaching this
            // receiver are ignored.
            if (intent.getAction() == "weather.alarm.intent.action") {
                locationClient.startLocation()
            }
        }
    }

    init {
        val alarmIntent: Intent = Intent("weather.alarm.intent.action")
        alarmPendingIntent = PendingIntent.getBroadcast(AppContextHolder.appContext, 0, alarmIntent, 0)
        alarmManager = AppContextHolder.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val filter: IntentFilter = IntentFilter()
        filter.addAction("weather.alarm.intent.action")
        AppContextHolder.appContext.registerReceiver(alarmReceiver, filter)
    }

    fun startLocation(forceRefresh: Boolean) {
        locationClient.setLocationOption(locationOption)
        // The stand-in client adds listeners: replace the held one explicitly, but keep a pending forced one.
        if (forceRefresh || updateListener?.forceRefresh != true) updateListener = LocationUpdateListener(forceRefresh).also { locationClient.setLocationListener(null); locationClient.setLocationListener(it) }
        // Stopping before starting restarts the request with the option and listener just set.
        locationClient.stopLocation()
        locationClient.startLocation()
        val triggerTime: Long = SystemClock.elapsedRealtime() + 2000
        val interval: Long = locationOption.getInterval()
        // ELAPSED_REALTIME_WAKEUP matches the elapsedRealtime base. The first retry
        // fires 2 seconds from now, then every interval until a matched region cancels it.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, interval, alarmPendingIntent)
    }
}
