/*
 * Single-method callback delivering one Int; as a fun interface it accepts a lambda.
 */
package com.quarivik.warmweather.core

fun interface IntResultCallback {
    fun onResult(result: Int)
}
