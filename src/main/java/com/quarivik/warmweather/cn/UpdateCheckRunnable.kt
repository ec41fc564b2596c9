/*
 * Decides what the update callback hears. If there is no newer version, it reports false. If a
 * newer version's APK is already on disk and valid, it reports true at once. Otherwise it starts a
 * download and reports true only when the download succeeds.
 */
package com.quarivik.warmweather.cn

import android.widget.Toast
import com.quarivik.warmweather.core.UpdateCallback
import com.quarivik.warmweather.core.UpdateInfo
import com.quarivik.warmweather.core.UpdateManager

class UpdateCheckRunnable(private val callback: UpdateCallback) : Runnable {
    override fun run() {
        val info = UpdateInfo.read()
        val file = info.apkFile
        when {
            !info.isNewer() -> callback.onChecked(false, null, info)
            UpdateManager.isLatestApkValid(file, info.versionCode, info.versionName) -> callback.onChecked(true, file, info)
            else -> {
                // A failed download takes the overlay away and shows UpdateManager's message.
                UpdateManager.resultCallback = { ok, message ->
                    if (ok) {
                        callback.onChecked(true, file, info)
                    } else {
                        callback.viewManager.removeView(callback.loadingLayout.root)
                        Toast.makeText(callback.context, message, Toast.LENGTH_LONG).show()
                    }
                }
                // The result callback is assigned before the download starts; it is one shared
                // field, so a later check replaces it.
                UpdateManager.startDownload(info.url, file, info.versionCode, info.versionName)
            }
        }
    }
}
