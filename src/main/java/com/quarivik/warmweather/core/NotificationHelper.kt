/*
 * Makes sure the "weather" channel exists before notifications are posted. Only Android 8 and
 * later have channels, so on older versions prepare does nothing.
 */
package com.quarivik.warmweather.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationHelper {
    const val CHANNEL_ID = "weather"

    fun prepare() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = AppContextHolder.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Low importance means the notification appears without sound.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "天气", NotificationManager.IMPORTANCE_LOW))
        }
    }
}
