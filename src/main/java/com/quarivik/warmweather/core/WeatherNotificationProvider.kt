/*
 * Supplies the weather notification under id 860001, or null while NotificationService is
 * disabled; NotificationHelper.prepare runs before building.
 */
package com.quarivik.warmweather.core

import android.app.Notification

class WeatherNotificationProvider : Notifications.NotificationProvider {
    override fun getNotificationId(): Int = 860001

    override fun getNotification(): Notification? {
        return if (!NotificationService.isEnabled) {
            null
        } else {
            NotificationHelper.prepare()
            NotificationService.buildNotification()
        }
    }

}
