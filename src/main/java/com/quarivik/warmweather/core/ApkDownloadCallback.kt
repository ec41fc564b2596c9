package com.quarivik.warmweather.core

import java.io.File

class ApkDownloadCallback(
        val callback: (String, File?, Int, String) -> Unit
) : LambdaBase(5), Function5<Boolean, String, File?, Int, String, kotlin.Unit> {
    operator override fun invoke(
            isValid: Boolean,
            apkUrl: String,
            file: File?,
            versionCode: Int,
            versionName: String
    ) {
        // When isValid is false, nothing happens. Otherwise file must be non-null or file!!
        // throws. A valid APK goes to callback; an invalid one is downloaded again with the same
        // arguments.
        if (isValid) {
            val updateManager: UpdateManager = UpdateManager.getInstance()
            val isValid: Boolean = updateManager.isLatestApkValid(file!!, versionCode, versionName)
            if (isValid) {
                callback(apkUrl, file, versionCode, versionName)
            } else {
                UpdateManager.getInstance().startDownload(apkUrl, file, versionCode, versionName)
            }
        }
    }
}
