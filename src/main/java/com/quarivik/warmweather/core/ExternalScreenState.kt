/*
 * Process-wide flag, false until some caller sets started; nothing here resets it.
 */
package com.quarivik.warmweather.core

object ExternalScreenState {
    var started = false
}
