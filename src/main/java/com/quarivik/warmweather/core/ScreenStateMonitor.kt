package com.quarivik.warmweather.core

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/** Reports screen events to its listener: a screen turned on while charging opens the battery alert. */
object ScreenStateMonitor : ScreenStateManager.ScreenStateListener {
    var listener: ScreenEventCallback? = null
        set(value) {
            field = value
            ScreenStateManager.listeners.add(this)
        }

    fun isCharging(): Boolean = AppContextHolder.appContext
        .registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0 != 0

    override fun onScreenOn() {
        val chargingLockOpened = KeyValueStore.getInstance("screen_lock").getBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", true)
        if (chargingLockOpened && isCharging()) {
            listener?.openBatteryAlert()
        }
    }

    override fun onScreenOff() {}
}
