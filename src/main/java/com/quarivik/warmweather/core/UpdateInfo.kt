package com.quarivik.warmweather.core

import java.io.File

/** The update record: download address, version code and name, from the settings. */
class UpdateInfo(val url: String, val versionCode: Int, val versionName: String, val releaseNotes: String) {
    val apkFile: File
        get() = AppContextHolder.appContext.let { File(it.getExternalFilesDir(null) ?: it.filesDir, "update_$versionCode.apk") }

    @Suppress("DEPRECATION")
    fun isNewer(): Boolean = AppContextHolder.appContext.let {
        url.isNotEmpty() && versionCode > it.packageManager.getPackageInfo(it.packageName, 0).versionCode
    }

    companion object {
        fun read() = UpdateInfo(
            AesUtils.getString("", "Application", "Update", "DownloadUrl"),
            AesUtils.getConfigInt(0, "Application", "Update", "VersionCode"),
            AesUtils.getString("", "Application", "Update", "VersionName"),
            AesUtils.getString("", "Application", "Update", "ReleaseNotes"))
    }
}
