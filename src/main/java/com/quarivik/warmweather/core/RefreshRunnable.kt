/*
 * Refreshes the HeaderView while it is not stopped; once it is stopped, cancels its timer and
 * clears it.
 */
package com.quarivik.warmweather.core

import com.oh.app.modules.smartlocker.screen.HeaderView

class RefreshRunnable(private val host: HeaderView) : Runnable {
    override fun run() {
        if (!host.isStopped) {
            host.refresh()
        } else {
            host.timer?.cancel()
            host.timer = null
        }
    }
}
