/*
 * Checks whether a permission is granted through the shared instance. The only type,
 * POST_NOTIFICATION, maps to NotificationManagerCompat's areNotificationsEnabled, so turning
 * notifications off in system settings counts as DENIED.
 */
package com.quarivik.warmweather.core

import android.content.Context
import androidx.core.app.NotificationManagerCompat

class PermissionHelper {
    enum class PermissionType { POST_NOTIFICATION }
    enum class PermissionResult { GRANTED, DENIED }
    enum class Status { GRANTED, DENIED }

    fun checkPermission(context: Context, type: PermissionType): PermissionResult = when (type) {
        PermissionType.POST_NOTIFICATION ->
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) PermissionResult.GRANTED
            else PermissionResult.DENIED
    }

    companion object {
        val instance = PermissionHelper()
    }
}
