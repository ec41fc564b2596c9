/*
 * Checks the crash guards that OptApplication installs. CrashHandler becomes the default
 * uncaught-exception handler and passes each exception on to the handler that was set before it.
 * MainLooperGuard is a Runnable posted at the front of a looper's queue. When a later message
 * throws, it keeps the looper running, or, with CrashGuard.rethrowErrors on, lets the exception
 * end the thread with no MainLooperGuard frames in its trace. Each test restores the global state
 * it changes, namely the default handler, rethrowErrors and Robolectric's flag for ignoring
 * uncaught exceptions.
 */
package com.quarivik.warmweather.core

import android.os.Handler
import android.os.HandlerThread
import com.oh.app.OptApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPausedLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CrashGuardTest {
    @Test
    fun crashHandlerHandsTheExceptionOnToThePreviousHandler() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val seen = LinkedBlockingQueue<Throwable>()
        // A recording handler is installed before onCreate, so CrashHandler takes it as the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
        try {
            (RuntimeEnvironment.getApplication() as OptApplication).onCreate()
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
            val boom = IllegalStateException("boom")
            // join waits for the throwing thread to finish before the check.
            Thread { throw boom }.apply { start(); join() }
            // The timeout makes a missing handoff fail the test instead of hanging it.
            assertSame(boom, seen.poll(5, TimeUnit.SECONDS))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    /** A looper thread with MainLooperGuard posted at the front of its queue, as OptApplication does on the main one. */
    private fun guardedLooper(onDeath: (Throwable) -> Unit) = HandlerThread("guarded").run {
        // Receives the exception if the looper thread dies.
        uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> onDeath(e) }
        start()
        // At the front of the queue, the guard runs before any message the test posts.
        Handler(looper).apply { postAtFrontOfQueue(MainLooperGuard) }
    }

    @Test
    fun looperGuardKeepsTheLooperRunningAfterAMessageThrows() {
        CrashGuard.rethrowErrors = false
        // Robolectric marks a looper whose loop() threw as dead; here the guard is the one that catches.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true)
        val handler = guardedLooper {}
        val later = CountDownLatch(1)
        handler.post { throw IllegalStateException("boom") }
        // The second message running proves the looper went on after the first threw.
        handler.post { later.countDown() }
        assertTrue(later.await(5, TimeUnit.SECONDS))
        assertTrue(handler.looper.thread.isAlive)
        // Quitting ends the looper thread, so it does not outlive the test.
        handler.looper.quit()
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false)
    }

    @Test
    fun looperGuardRethrowsWithoutItsOwnFrameWhenErrorsAreRethrown() {
        CrashGuard.rethrowErrors = true
        try {
            val died = LinkedBlockingQueue<Throwable>()
            val handler = guardedLooper { died.add(it) }
            val boom = IllegalStateException("boom")
            handler.post { throw boom }
            assertSame(boom, died.poll(5, TimeUnit.SECONDS))
            // No MainLooperGuard frames are left in the trace of the exception that reached the
            // thread's handler.
            assertEquals(emptyList<StackTraceElement>(), boom.stackTrace.filter { it.className == MainLooperGuard::class.java.name })
        } finally {
            CrashGuard.rethrowErrors = false
        }
    }
}
