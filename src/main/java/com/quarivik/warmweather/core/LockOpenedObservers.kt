package com.quarivik.warmweather.core

import android.database.ContentObserver
import android.os.Handler

/** The screen-lock switch changed: the screen listener marks it when it is on. */
class ScreenLockOpenedObserver(handler: Handler?) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        ScreenStateMonitor.listener?.onScreenLockOpened()
    }
}

/** The charging-lock switch changed: the screen listener marks it when it is on. */
class ChargingLockOpenedObserver(handler: Handler?) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        ScreenStateMonitor.listener?.onChargingLockOpened()
    }
}
