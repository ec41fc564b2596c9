package com.quarivik.warmweather.core

import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

/**
 * okio's Timeout in the form ForwardingTimeout and OutputSink use (okio's own has a final deadline() and a
 * two-argument timeout()): a timeout in nanoseconds (0 = none) and an optional deadline.
 */
open class Timeout {
    private var timeoutNs = 0L
    private var deadlineSet = false
    private var deadlineAt = 0L

    open fun timeout(timeout: Long): Timeout {
        timeoutNs = timeout
        return this
    }

    open fun timeoutNanos(): Long = timeoutNs

    open fun hasDeadline(): Boolean = deadlineSet

    open fun deadlineNanoTime(): Long {
        check(deadlineSet) { "No deadline" }
        return deadlineAt
    }

    open fun deadline(duration: Long, unit: TimeUnit): Timeout {
        deadlineSet = true
        deadlineAt = System.nanoTime() + unit.toNanos(duration)
        return this
    }

    /** Throws if the thread was interrupted or the deadline has passed. */
    @Throws(IOException::class)
    open fun throwIfReached() {
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt()
            throw InterruptedIOException("interrupted")
        }
        if (deadlineSet && deadlineAt - System.nanoTime() <= 0) throw InterruptedIOException("deadline reached")
    }

    open fun clearTimeout(): Timeout {
        timeoutNs = 0
        return this
    }

    open fun clearDeadline(): Timeout {
        deadlineSet = false
        return this
    }
}
