package com.quarivik.warmweather.core

interface ScreenEventCallback {
    fun onScreenLockOpened()
    fun onChargingLockOpened()
    fun openBatteryAlert()
}
