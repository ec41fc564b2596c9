/*
 * Exposes a start and an inclusive end of a comparable type.
 */
package com.quarivik.warmweather.core

interface InclusiveRange<T : Comparable<T>> {
    val endInclusive: T

    val start: T
}
