/*
 * Daemon settings DaemonService reads on start; while param is null no notification shows.
 */
package com.quarivik.warmweather.core

object DaemonManager {
    var param: Param? = null

    class Param {
        var tested = false
        var showNotificationDelay = false
        var notificationProvider: Notifications.NotificationProvider? = null
    }
}
