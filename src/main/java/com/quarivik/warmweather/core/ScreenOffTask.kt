package com.quarivik.warmweather.core

class ScreenOffTask : Runnable {
    override fun run() = ScreenStateManager.listeners.forEach { it.onScreenOff() }

    companion object {
        @JvmField
        val INSTANCE = ScreenOffTask()
    }
}
