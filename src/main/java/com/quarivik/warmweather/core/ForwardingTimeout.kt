/*
 * Every Timeout member is forwarded to delegate, which is a var and can be replaced. Each call
 * returns whatever the delegate returns, not this wrapper, so chained calls keep working on the
 * delegate. Subclasses can override single members to change behavior.
 */
package com.quarivik.warmweather.core

import java.io.IOException
import java.util.concurrent.TimeUnit

open class ForwardingTimeout(var delegate: Timeout) : Timeout() {
    override fun timeout(timeout: Long): Timeout {
        return delegate.timeout(timeout)
    }

    override fun timeoutNanos(): Long {
        return delegate.timeoutNanos()
    }

    override fun hasDeadline(): Boolean {
        return delegate.hasDeadline()
    }

    override fun deadlineNanoTime(): Long {
        return delegate.deadlineNanoTime()
    }

    override fun deadline(duration: Long, unit: TimeUnit): Timeout {
        return delegate.deadline(duration, unit)
    }

    @Throws(IOException::class)
    override fun throwIfReached() {
        delegate.throwIfReached()
    }

    override fun clearTimeout(): Timeout {
        return delegate.clearTimeout()
    }

    override fun clearDeadline(): Timeout {
        return delegate.clearDeadline()
    }
}
