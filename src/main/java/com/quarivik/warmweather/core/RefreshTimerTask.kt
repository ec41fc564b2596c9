package com.quarivik.warmweather.core

import java.util.TimerTask

class RefreshTimerTask(val host: RefreshHost) : TimerTask() {
    override fun run() {
        // The timer thread only posts; the refresh runs on `host.handler`'s thread.
        host.handler.post(RefreshRunnable(host))
    }
}
