/*
 * Accepts only a completion that is null or runs in EmptyCoroutineContext, and always reports
 * EmptyCoroutineContext as its own context.
 */
package com.quarivik.warmweather.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class RestrictedContinuation(completion: Continuation<Any?>?) : ContinuationBase(completion) {
    init {
        // The check is by identity with the EmptyCoroutineContext singleton.
        if (completion != null && completion.context !== EmptyCoroutineContext) {
            throw IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext")
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
