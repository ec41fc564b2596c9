package com.quarivik.warmweather.core

import java.io.File
import kotlin.jvm.internal.Lambda

class ApkDownloadCallback(
        val callback: (String, File?, Int, String) -> Unit
) : Lambda<Unit>(5), Function5<Boolean, String, File?, Int, String, Unit> {
    operator override fun invoke(
            hasUpdate: Boolean,
            apkUrl: String,
            file: File?,
            versionCode: Int,
            versionName: String
    ) {
        // When hasUpdate is false, nothing happens. Otherwise file must be non-null or file!!
        // throws. A valid APK goes to callback; an invalid one is downloaded again with the same
        // arguments.
        if (hasUpdate) {
            if (UpdateManager.isLatestApkValid(file!!, versionCode, versionName)) {
                callback(apkUrl, file, versionCode, versionName)
            } else {
                UpdateManager.startDownload(apkUrl, file, versionCode, versionName)
            }
        }
    }
}
