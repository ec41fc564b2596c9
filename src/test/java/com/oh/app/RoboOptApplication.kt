package com.oh.app

import android.os.Handler
import com.quarivik.warmweather.core.MainLooperGuard

/**
 * The app as Robolectric runs it (robolectric.properties). Under the paused looper the test thread is the
 * main thread and only runs main-queue messages when a test idles it; the guard's nested Looper.loop()
 * there would wait for messages forever. So the guard OptApplication posts is taken off the main queue;
 * CrashGuardTest runs it on a looper thread of its own.
 */
class RoboOptApplication : OptApplication() {
    override fun onCreate() {
        super.onCreate()
        Handler(mainLooper).removeCallbacks(MainLooperGuard)
    }
}
