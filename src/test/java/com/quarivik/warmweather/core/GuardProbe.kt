package com.quarivik.warmweather.core

import android.os.Handler
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuardProbe {
    @Test
    fun probe() {
        val main = Thread.currentThread()
        Thread {
            Thread.sleep(8000)
            println("PROBE-HUNG state=" + main.state)
            main.stackTrace.take(25).forEach { println("PROBE  at $it") }
            System.out.flush()
            Runtime.getRuntime().halt(3)
        }.apply { isDaemon = true }.start()
        var ran = false
        Handler(Looper.getMainLooper()).postAtFrontOfQueue(MainLooperGuard)
        Handler(Looper.getMainLooper()).post { ran = true }
        shadowOf(Looper.getMainLooper()).idle()
        println("PROBE-RETURNED ran=$ran")
    }
}
