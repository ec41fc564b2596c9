package com.oh.app

import android.os.Message
import com.quarivik.warmweather.core.MainLooperGuard
import org.robolectric.util.ReflectionHelpers

/**
 * The app as Robolectric runs it (robolectric.properties). Under the paused looper the test thread is the
 * main thread and runs main-queue messages only when a test idles it; the guard's nested Looper.loop() there
 * would wait in MessageQueue.next() forever. So the guard OptApplication posts is taken off the main queue
 * (it was posted through a Handler of its own, found through its message); CrashGuardTest runs the guard on
 * a looper thread.
 */
class RoboOptApplication : OptApplication() {
    override fun onCreate() {
        super.onCreate()
        val queue = mainLooper.queue
        val guard = synchronized(queue) {
            generateSequence(ReflectionHelpers.getField<Message?>(queue, "mMessages")) { ReflectionHelpers.getField(it, "next") }
                .firstOrNull { it.callback === MainLooperGuard }
        }
        guard?.target?.removeCallbacks(MainLooperGuard)
    }
}
