/*
 * Reads update info on the calling thread, then posts whether it is newer, together with its
 * download details, to the callback on the main thread.
 */
package com.quarivik.warmweather.core

import android.os.Handler
import android.os.Looper

class ApkDownloadRunnable(private val callback: ApkDownloadCallback) : Runnable {
    override fun run() {
        val info = UpdateInfo.read()
        val newer = info.isNewer()
        Handler(Looper.getMainLooper()).post {
            callback(newer, info.url, info.apkFile, info.versionCode, info.versionName)
        }
    }
}
