package com.quarivik.warmweather.core

import android.os.Handler
import android.os.Looper

/** Owner of a CancelableCallbackRunnable: its handler, the pending task and the optional callback thread. */
class DelayedTaskScheduler(val callbackHandler: Handler? = null) {
    interface Callback {
        fun execute()
    }

    var released = false
    val handler = Handler(Looper.getMainLooper())
    var currentTask: CancelableCallbackRunnable? = null
}
