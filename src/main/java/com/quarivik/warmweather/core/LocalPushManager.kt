package com.quarivik.warmweather.core

import androidx.core.app.NotificationManagerCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object LocalPushManager {
    val store = KeyValueStore.getInstance("LocalPushManager")

    /** The count key of one half of today (AM or PM), so counts start again each day. */
    fun getPushCountKey(dayPeriod: Int): String =
        "MMKV_KEY_PUSH_COUNT_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()) +
            if (dayPeriod == Calendar.AM) "_AM" else "_PM"

    fun isPushAllowed(): Boolean = NotificationManagerCompat.from(AppContextHolder.appContext).areNotificationsEnabled()
}
