/*
 * Tracks whether the screen is on or off. On first access it registers a receiver for both
 * broadcasts, which are delivered on its own background thread, and it forwards each event to the
 * main handler as a posted task. isScreenOn answers directly from PowerManager and caches the
 * service after the first lookup.
 */
package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.PowerManager
import java.util.concurrent.CopyOnWriteArraySet

object ScreenStateManager {

    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
    }

    val mainHandler = Handler()
    /**
     * Copy-on-write, so iteration is unaffected by listeners being added or removed at the same
     * time.
     */
    val listeners = CopyOnWriteArraySet<ScreenStateListener>()

    init {
        // Screen broadcasts are received on a background thread and dispatched to the main handler
        val thread = HandlerThread("OhAdScreenManager")
        thread.start()
        // Receiving on this looper keeps onReceive off the main thread; only the posted tasks run
        // on mainHandler's thread.
        val handler = Handler(thread.looper)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    if (Intent.ACTION_SCREEN_ON == intent.action) {
                        mainHandler.post(ScreenOnTask.INSTANCE)
                    } else if (Intent.ACTION_SCREEN_OFF == intent.action) {
                        mainHandler.post(ScreenOffTask.INSTANCE)
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        AppContextHolder.appContext.registerReceiver(receiver, filter, null, handler)
    }


    @Suppress("DEPRECATION")
    fun isScreenOn(): Boolean {
        // Any failure, including the service lookup, yields false.
        return try {
            if (powerManager == null) {
                powerManager = AppContextHolder.appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            }
            powerManager?.isScreenOn ?: false
        } catch (ignored: Throwable) {
            false
        }

    }

    var powerManager: PowerManager? = null
}
