/*
 * Decides whether to show a notification permission prompt. It enforces a minimum interval in days
 * and a lifetime show limit, both taken from config. The last show time and the show count are
 * kept in a persistent store. A true result also records the show, so each passing check uses up
 * one of the allowed shows.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.text.format.DateUtils

object RemotePushPermissionGuide {
    val storage = KeyValueStore.getInstance("REMOTE_PUSH_MANAGER_MMKV_FILE")

    fun shouldShowPermissionGuide(): Boolean {
        val minIntervalDays = AesUtils.getConfigInt(1, "Application", "Modules",
                "NotificationPermissionTip", "IntervalDays")
        var lastShowTime = storage.getLong("REMOTE_PUSH_PERMISSION_GUIDE_LAST_SHOW_TIME", 0)
        // With a 1-day interval, a show 10 hours ago returns false; a stored 0 lets the first
        // check pass.
        if (System.currentTimeMillis() - lastShowTime < DateUtils.DAY_IN_MILLIS * minIntervalDays) {
            return false
        }
        val totalMaxCount = AesUtils.getConfigInt(3, "Application", "Modules",
                "NotificationPermissionTip", "TotalMaxCount")
        var totalShowedCount = storage.getInt("REMOTE_PUSH_PERMISSION_GUIDE_TOTAL_SHOWED_COUNT", 0)
        if (totalShowedCount >= totalMaxCount) {
            return false
        }

        var newCount = storage.getInt("REMOTE_PUSH_PERMISSION_GUIDE_TOTAL_SHOWED_COUNT", 0) + 1
        storage.putInt("REMOTE_PUSH_PERMISSION_GUIDE_TOTAL_SHOWED_COUNT", newCount)
        storage.putLong("REMOTE_PUSH_PERMISSION_GUIDE_LAST_SHOW_TIME", System.currentTimeMillis())
        return true
    }

    fun isNotificationPermissionGranted(context: Context): Boolean {
        return PermissionHelper.instance.checkPermission(context,
                PermissionHelper.PermissionType.POST_NOTIFICATION) ==
                PermissionHelper.PermissionResult.GRANTED
    }
}
