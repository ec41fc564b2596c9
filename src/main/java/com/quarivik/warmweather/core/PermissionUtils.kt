package com.quarivik.warmweather.core

/** Whether the app may post notifications (the permission the guide asks for). */
object PermissionUtils {
    @JvmStatic
    fun isGranted() = PermissionHelper.instance.checkPermission(AppContextHolder.appContext,
        PermissionHelper.PermissionType.POST_NOTIFICATION) == PermissionHelper.PermissionResult.GRANTED
}
