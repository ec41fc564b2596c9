/*
 * Adapts an existing Thread to EventLoopBase by returning it from getThread.
 */
package com.quarivik.warmweather.core

class CoroutineThread(@JvmField val thread: Thread) : EventLoopBase() {
    override fun getThread(): Thread {
        return thread
    }
}
