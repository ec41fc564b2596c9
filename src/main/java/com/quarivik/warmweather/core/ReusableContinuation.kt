/*
 * Wraps a continuation so that resuming it goes through a CoroutineDispatcher. When the dispatcher
 * needs to dispatch, the completion state is stored in state and this object itself is dispatched
 * as a task. When no dispatch is needed, it either queues itself on the thread's active unconfined
 * event loop or resumes the wrapped continuation directly inside its thread context. After a
 * direct resume it drains the queued unconfined tasks.
 */
package com.quarivik.warmweather.core

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CoroutineDispatcher

class ReusableContinuation<T>(
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val continuation: Continuation<T>
) : DispatchedTaskBase<T>(-1), CoroutineStackFrame, Continuation<T> {

    @JvmField
    var state: Any? = DispatchedSymbols.UNDEFINED

    override val callerFrame: CoroutineStackFrame? = continuation as? CoroutineStackFrame

    /**
     * Computed once from the context at construction and passed to enterThreadContext on each
     * direct resume.
     */
    @JvmField
    val countOrElement: Any = context.fold(0, countContextElements)!!

    @Volatile
    @JvmField
    var _reusableCancellableContinuation: Any? = null

    override fun cancelResult(state: Any?, cause: Throwable) {
        if (state is CancellableResult) {
            state.onCancellation(cause)
        }
    }

    /**
     * Returns the stored completion state and resets it to UNDEFINED, so each stored result is
     * handed out once.
     */
    override fun takeState(): Any? {
        val state = this.state
        this.state = DispatchedSymbols.UNDEFINED
        return state
    }

    override fun resumeWith(result: Result<T>) {
        val context = continuation.context
        val completionState = toCompletionState(result, null)
        if (dispatcher.isDispatchNeeded(context)) {
            state = completionState
            resumeMode = 0
            dispatcher.dispatch(context, this)
        } else {
            val eventLoop = LocalEventLoop.current()
            if (eventLoop.isUnconfinedActive()) {
                state = completionState
                resumeMode = 0
                eventLoop.enqueueUnconfined(this)
            } else {
                // The use count is raised for the direct path and lowered in the finally, even
                // when resuming throws.
                eventLoop.incrementUseCount(true)
                try {
                    val currentContext = this.context
                    // The old value is restored in the finally, so the thread context is left as
                    // it was even if the continuation throws.
                    val oldValue = enterThreadContext(currentContext, countOrElement)
                    try {
                        continuation.resumeWith(result)
                    } finally {
                        leaveThreadContext(currentContext, oldValue)
                    }
                    // Run queued unconfined tasks until none are left
                    while (eventLoop.processUnconfinedEvent()) {
                    }
                } catch (e: Throwable) {
                    // Exceptions from the resume or from queued unconfined tasks go to
                    // handleFatalException instead of propagating to the caller.
                    handleFatalException(e, null)
                } finally {
                    eventLoop.decrementUseCount(true)
                }
            }
        }
    }

    override fun toString(): String = "DispatchedContinuation[$dispatcher, ${debugString(continuation)}]"

    override val delegate: Continuation<T>
        get() = this

    override val context: CoroutineContext
        get() = continuation.context

    override fun getStackTraceElement(): StackTraceElement? = null

    companion object {
        /**
         * The updater looks up the field by its name string, so renaming
         * _reusableCancellableContinuation breaks it.
         */
        @JvmField
        val reusableContinuationUpdater = AtomicReferenceFieldUpdater.newUpdater(
            ReusableContinuation::class.java,
            Any::class.java,
            "_reusableCancellableContinuation"
        )
    }
}
