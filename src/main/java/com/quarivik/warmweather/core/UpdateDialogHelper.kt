package com.quarivik.warmweather.core

import android.app.Activity
import java.io.File

object UpdateDialogHelper {
    fun showUpdateAlertDialog(activity: Activity, apkDownloadUrl: String, apkFile: File?, versionCode: Int, versionName: String) {
        apkFile ?: return
        UpdateManager.prefs.putLong("PREF_KEY_NAME_UPDATE_DIALOG_POP_TIME", System.currentTimeMillis())
        UpdateInstaller.showInstallDialog(activity, versionName, apkFile, versionCode, UpdateInfo.read().releaseNotes)
    }
}
