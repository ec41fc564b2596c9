/*
 * Process-wide holder of three nullable values exposed as static fields through JvmField; each
 * starts null.
 */
package com.quarivik.warmweather.core

object SharedValueCache {
  @JvmField
  var cachedIntA: Int? = null

  @JvmField
  var cachedIntB: Int? = null

  @JvmField
  var cachedFloat: Float? = null
}
