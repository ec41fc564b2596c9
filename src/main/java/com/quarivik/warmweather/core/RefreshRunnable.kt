package com.quarivik.warmweather.core

import com.oh.app.modules.smartlocker.screen.HeaderView

typealias RefreshHost = HeaderView

class RefreshRunnable(private val host: RefreshHost) : Runnable {
    override fun run() {
        if (!host.isStopped) {
            host.refresh()
        } else {
            host.timer?.cancel()
            host.timer = null
        }
    }
}
