/*
 * Runs once an update check ends. It removes the loading overlay through the owner's view manager.
 * It then opens the install dialog when an update and its APK file both exist, and otherwise shows
 * a toast saying the app is already current.
 */
package com.quarivik.warmweather.core

import android.widget.Toast
import java.io.File

class UpdateInstallRunnable(private val owner: UpdateCallback, private val hasUpdate: Boolean,
                            private val apkFile: File?, private val versionName: String,
                            private val versionCode: Int, private val releaseNotes: String) : Runnable {

    override fun run() {
        owner.viewManager.removeView(owner.loadingLayout.root)

        if (hasUpdate && apkFile != null) {
            UpdateInstaller.showInstallDialog(owner.context, versionName, apkFile, versionCode, releaseNotes)
        } else {
            Toast.makeText(owner.context, "当前已是最新版本。",
                    Toast.LENGTH_LONG).show()
        }
    }
}
