/*
 * Opens the key-value store named AlertPreferences on every read.
 */
package com.quarivik.warmweather.core

import com.tencent.mmkv.MMKV

object AlertPreferences {
    val store: MMKV get() = MMKV.mmkvWithID("AlertPreferences")
}
