/*
 * Lists the four ways a coroutine may be started.
 */
package com.quarivik.warmweather.core

enum class CoroutineStartOption {
    DEFAULT,

    LAZY,

    ATOMIC,

    UNDISPATCHED
}
