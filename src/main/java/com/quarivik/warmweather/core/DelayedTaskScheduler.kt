package com.quarivik.warmweather.core

import android.os.Handler
import android.os.Looper
import kotlin.jvm.internal.Ref

/** Runs one callback after a delay; scheduling again replaces the pending one. */
class DelayedTaskScheduler(@JvmField val callbackHandler: Handler? = null) {
    interface Callback {
        fun execute()
    }

    @JvmField
    var released = false
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    var currentTask: CancelableCallbackRunnable? = null

    fun schedule(delayMillis: Long, callback: Callback) {
        currentTask?.cancelled?.element = true
        handler.removeCallbacksAndMessages(null)
        val task = CancelableCallbackRunnable(this, Ref.BooleanRef(), callback)
        currentTask = task
        handler.postDelayed(task, delayMillis)
    }

    fun release() {
        released = true
        handler.removeCallbacksAndMessages(null)
    }
}
