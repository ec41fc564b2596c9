/*
 * Contract for supplying a notification id and a notification, which may be null.
 */
package com.quarivik.warmweather.core

import android.app.Notification

object Notifications {
    interface NotificationProvider {
        fun getNotificationId(): Int
        fun getNotification(): Notification?
    }
}
