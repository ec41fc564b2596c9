package com.quarivik.warmweather.core

object ProcessUtils {
    fun currentProcessName(): String = AppContextHolder.getCurrentProcessName()
}

object OhAdsManager {
    val context: android.content.Context get() = AppContextHolder.appContext
}
