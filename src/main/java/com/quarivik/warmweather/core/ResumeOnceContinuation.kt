/*
 * Guards dispatchResume with the atomic _decision field: state 0 is claimed by setting 2 and
 * returns without resuming, state 1 resumes the intercepted delegate with the recovered result,
 * and any other state throws Already resumed.
 */
package com.quarivik.warmweather.core

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

class ResumeOnceContinuation<T>(
        context: CoroutineContext,
        delegate: Continuation<in T>
) : DispatchedContinuation<T>(context, delegate) {
    @Volatile
    @JvmField
    var _decision: Int = 0

    override fun dispatchResume(value: Any?) {
        while (true) {
            val decision: Int = _decision
            if (decision != 0) {
                if (decision != 1) {
                    throw IllegalStateException("Already resumed")
                }
                break
            } else if (decisionUpdater.compareAndSet(this, 0, 2)) {
                return
            }
        }
        delegate.intercepted().resumeWith(recoverResult(value, delegate))
    }

    override fun resumeWith(value: Any?) {
        dispatchResume(value)
    }

    companion object {
        @JvmField
        val decisionUpdater: AtomicIntegerFieldUpdater<ResumeOnceContinuation<*>> = AtomicIntegerFieldUpdater.newUpdater(ResumeOnceContinuation::class.java, "_decision")
    }
}
