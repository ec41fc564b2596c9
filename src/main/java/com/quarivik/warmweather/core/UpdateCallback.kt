package com.quarivik.warmweather.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.quarivik.warmweather.cn.UpdateAlertCheckingDialogBinding
import java.io.File

class UpdateCallback(clickTime: Long, val viewManager: ViewGroup,
                    val loadingLayout: UpdateAlertCheckingDialogBinding, activity: BaseActivity) {
    val context: Context = activity

    fun onChecked(hasUpdate: Boolean, apkFile: File?, info: UpdateInfo) {
        Handler(Looper.getMainLooper()).post(UpdateInstallRunnable(this, hasUpdate, apkFile,
                info.versionName, info.versionCode, info.releaseNotes))
    }
}
