/*
 * Minimal iteration contract: one method yielding an Iterator over T.
 */
package com.quarivik.warmweather.core

interface TypedIterable<T> {
  fun iterator(): Iterator<T>
}
