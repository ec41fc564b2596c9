package com.quarivik.warmweather.core

class ScreenOnTask : Runnable {
    override fun run() = ScreenStateManager.listeners.forEach { it.onScreenOn() }

    companion object {
        @JvmField
        val INSTANCE = ScreenOnTask()
    }
}
