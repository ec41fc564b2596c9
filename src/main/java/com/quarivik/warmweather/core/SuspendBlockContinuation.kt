/*
 * Runs a suspend block that takes a receiver, as a two-step state machine on top of
 * RestrictedContinuation. The first resume rethrows any failure, then calls block with the
 * receiver and this object as its continuation. If block suspends, the second resume returns its
 * result, and any later resume throws.
 */
package com.quarivik.warmweather.core

import kotlin.coroutines.Continuation

class SuspendBlockContinuation(
    continuation: Continuation<Any?>,
    completion: Continuation<Any?>,
    private val block: (Any?, Continuation<Any?>) -> Any?,
    private val receiver: Any? // block receiver
) : RestrictedContinuation(completion) {

    private var label = 0 // label of the next state

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                return block(receiver, this)
            }
            1 -> {
                label = 2
                return result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
