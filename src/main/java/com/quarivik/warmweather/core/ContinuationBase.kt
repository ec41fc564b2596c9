package com.quarivik.warmweather.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Own bases of the continuation copies (RestrictedContinuation, SuspendingContinuationBase): the stdlib's
// BaseContinuationImpl and CompletedContinuation are internal there.

/** Resuming runs invokeSuspend and, unless it suspended, passes its outcome to completion. */
abstract class ContinuationBase(val completion: Continuation<Any?>?) : Continuation<Any?> {
    abstract fun invokeSuspend(result: Result<Any?>): Any?

    /** Hook to release an intercepted continuation once this one completes. */
    open fun releaseIntercepted() {}

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result)
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        releaseIntercepted()
        completion!!.resumeWith(outcome)
    }
}

/** Marks a continuation whose interception was released; using it is an error. */
object CompletedContinuation : Continuation<Any?> {
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) = error("This continuation is already complete")
}
