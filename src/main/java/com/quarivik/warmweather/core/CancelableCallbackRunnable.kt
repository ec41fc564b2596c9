/*
 * Fires a DelayedTaskScheduler callback at most once, and skips it when the scheduler is released
 * or the cancelled flag is already set.
 */
package com.quarivik.warmweather.core

import kotlin.jvm.internal.Ref

class CancelableCallbackRunnable(
    @JvmField val owner: DelayedTaskScheduler,
    @JvmField val cancelled: Ref.BooleanRef,
    @JvmField val callback: DelayedTaskScheduler.Callback
) : Runnable {

    override fun run() {
        if (owner.released) return

        if (!cancelled.element) {
            // The flag is set before the callback runs, so a repeated run returns early.
            cancelled.element = true

            //删除所有的任务
            owner.handler.removeCallbacksAndMessages(null)

            owner.currentTask = null

            // The callback is posted when a callback handler is set; otherwise it runs on the
            // current thread.
            val callbackHandler = owner.callbackHandler
            if (callbackHandler != null) {
                callbackHandler.post {
                    callback.execute()
                }
            } else {
                callback.execute()
            }
        }
    }
}
