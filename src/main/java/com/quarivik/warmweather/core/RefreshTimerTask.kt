/*
 * Runs on the Timer's thread and posts a RefreshRunnable for the host to the host view's handler.
 */
package com.quarivik.warmweather.core

import com.oh.app.modules.smartlocker.screen.HeaderView
import java.util.TimerTask

class RefreshTimerTask(val host: HeaderView) : TimerTask() {
    override fun run() {
        host.handler.post(RefreshRunnable(host))
    }
}
