/*
 * A Runnable whose run does nothing, for where one is required.
 */
package com.quarivik.warmweather.core

/**
 * 空的Runnable，不做任何事情
 */
object NoOpRunnable : Runnable {
    override fun run() {
    }
}
