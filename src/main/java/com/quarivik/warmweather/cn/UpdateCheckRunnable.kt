package com.quarivik.warmweather.cn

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
                UpdateManager.resultCallback = { ok, _ -> callback.onChecked(ok, file, info) }
                UpdateManager.startDownload(info.url, file, info.versionCode, info.versionName)
            }
        }
    }
}
