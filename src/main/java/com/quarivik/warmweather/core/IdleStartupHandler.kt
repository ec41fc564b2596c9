/*
 * Spreads startup work over successive main-queue idle moments, one step per call. The first call
 * starts the hourly task and the second may register a locker-dismissed receiver. The third call
 * returns false, so the queue removes the handler.
 */
package com.quarivik.warmweather.core

import android.content.IntentFilter
import android.os.MessageQueue
import com.oh.app.OptApplication

internal class IdleStartupHandler(private val application: OptApplication)
    : MessageQueue.IdleHandler {

    /**
     * Step counter, advanced only after steps 0 and 1.
     */
    private var state = 0

    override fun queueIdle(): Boolean {
        when (state) {
            0 -> {
                OptApplication.startHourlyTask(application)
            }

            1 -> {
                // The started flag keeps the receiver from being registered twice in the same
                // process.
                if (!ExternalScreenState.started) {
                    ExternalScreenState.started = true
                    if (AesUtils.getBoolean(false, "Application", "Modules", "ExternalScreenAd", "Enable")) {
                        val processName = AppContextHolder.getCurrentProcessName()
                        // Only the ":service" process listens for the locker dismissal
                        if (processName.endsWith(":service")) {
                            val filter = IntentFilter()
                            filter.addAction("app.intent.action.SMART_LOCKER_DISMISSED_1")
                            AppContextHolder.appContext.registerReceiver(SmartLockerDismissedReceiver(), filter)
                        }
                    }
                }
            }

            else -> {
                return false
            }
        }
        state++
        return true
    }

}
