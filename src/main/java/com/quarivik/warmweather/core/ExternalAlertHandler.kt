/*
 * Reacts to screen and charging events by marking alert state 0 or 1 as opened when the matching
 * flag in the screen_lock store is on, which it is by default, and opens the battery alert screen
 * from the application context.
 */
package com.quarivik.warmweather.core

import android.content.Intent
import com.oh.app.modules.externalAlert.ExternalAlertBatteryActivity

class ExternalAlertHandler : ScreenEventCallback {
    override fun onScreenLockOpened() {
        val screenLockOpen = KeyValueStore.getInstance("screen_lock").getBoolean("IS_SCREEN_LOCK_OPENED", true)
        if (screenLockOpen) {
            AlertStateHolder.instance.markOpened(0)
        }
    }

    override fun onChargingLockOpened() {
        val chargingLockOpen = KeyValueStore.getInstance("screen_lock").getBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", true)
        if (chargingLockOpen) {
            AlertStateHolder.instance.markOpened(1)
        }
    }

    override fun openBatteryAlert() {
        val intent = Intent(AppContextHolder.appContext, ExternalAlertBatteryActivity::class.java).apply {
            // The application context is not an Activity, so NEW_TASK is needed to start an
            // activity from it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        }
        AesUtils.startActivitySafely(AppContextHolder.appContext, intent)
    }
}
