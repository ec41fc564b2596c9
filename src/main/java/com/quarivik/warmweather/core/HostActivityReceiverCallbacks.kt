/*
 * Turns a home-key, gesture or recent-apps dismissal of system dialogs into a delayed foreground
 * task on the next BaseActivity resume. Construction registers the object for app-wide activity
 * lifecycle callbacks and registers closeDialogReceiver on the host activity. The receiver sets
 * homeKeyPressed and onActivityResumed consumes it. Destruction of the host activity undoes both
 * registrations.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * Host activity broadcast receiver.
 */
class HostActivityReceiverCallbacks(hostActivity: Activity)
    : Application.ActivityLifecycleCallbacks {


    private var hostActivity = hostActivity
    private val closeDialogReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action) {
                val reason = intent.getStringExtra("reason")
                if ("homekey" == reason ||
                        "fs_gesture" == reason ||
                        "recentapps" == reason) {
                    // Stays set until a BaseActivity resumes. Resumes of other activities leave it
                    // untouched.
                    homeKeyPressed = true
                }
            }
        }
    }
    private var homeKeyPressed =  false
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        AppContextHolder.application.registerActivityLifecycleCallbacks(this)
        this.hostActivity.registerReceiver(closeDialogReceiver,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the host's own destruction unregisters. Destruction of any other activity is
        // ignored.
        if (activity == hostActivity) {
            AppContextHolder.application.unregisterActivityLifecycleCallbacks(this)
            hostActivity.unregisterReceiver(closeDialogReceiver)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !is BaseActivity) return
        if (homeKeyPressed) {
            // Cleared before posting, so one dismissal triggers one ForegroundRunnable, run after
            // 200 ms on the main looper.
            homeKeyPressed = false
            mainHandler.postDelayed(ForegroundRunnable(activity), 200)
        }
    }

}
