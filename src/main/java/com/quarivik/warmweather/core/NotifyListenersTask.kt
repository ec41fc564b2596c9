package com.quarivik.warmweather.core

/**
 * Notifies every registered listener of an event.
 */
class NotifyListenersTask(
    /**
     * The event that occurred
     */
    private val eventType: Int
) : Runnable {

    override fun run() {
        for (listener in ListenerRegistry.listeners) {
            listener.onEvent(eventType)
        }
    }
}
