/*
 * Declares a single onRefresh callback for objects that can reload their content.
 */
package com.quarivik.warmweather.core

interface Refreshable {
    fun onRefresh()
}
