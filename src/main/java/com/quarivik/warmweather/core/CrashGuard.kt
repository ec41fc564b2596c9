/*
 * Lets callers hide one stack frame of a given class from a throwable and its cause chain. Errors
 * raised during the rewrite are swallowed unless rethrowErrors is set.
 */
package com.quarivik.warmweather.core

import android.text.TextUtils

object CrashGuard {

    /**
     * When true, any error raised while rewriting stack traces is rethrown instead of ignored.
     */
    var rethrowErrors = false

    // Removes the first stack frame of the owner's class from this throwable and its causes
    fun Throwable?.stripGuardFrames(owner: Any) {
        if (this == null) return
        try {
            cause?.let { cause ->
                if (cause !== this) {
                    cause.stripGuardFrames(owner)
                }
            }
            val currentStackTrace = stackTrace ?: return
            val newStackTrace = arrayListOf<StackTraceElement>()
            newStackTrace.addAll(currentStackTrace)

            val iterator = newStackTrace.iterator()
            while (iterator.hasNext()) {
                val ste = iterator.next()
                // Uses an exact class-name match, so frames from the owner's nested or lambda
                // classes stay, and only the first match per throwable is removed.
                if (TextUtils.equals(owner.javaClass.name, ste.className)) {
                    iterator.remove()
                    break
                }
            }
            stackTrace = newStackTrace.toTypedArray()
        } catch (e: Throwable) {
            if (rethrowErrors) {
                throw e
            }
        }
    }
}
