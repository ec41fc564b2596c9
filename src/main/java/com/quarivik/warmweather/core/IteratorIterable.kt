/*
 * Hands back the same wrapped iterator on each call, so it is single-pass.
 */
package com.quarivik.warmweather.core

class IteratorIterable<T>(private val iterator: Iterator<T>) : TypedIterable<T> {
    override fun iterator() = iterator
}
