/*
 * Reads preload settings from a nested options map into mutable fields at construction. A null map
 * disables the config and leaves every other field at its default; otherwise each opt call
 * receives the field's current default first, then a key path.
 */
package com.quarivik.warmweather.core

abstract class PreloadConfig(options: Map<String, Any?>?) {

  val options: Map<String, Any?>?

  var enabled: Boolean = true
  var autoRefreshEnabled: Boolean = true
  var intervalSecond = 12
  var inventory: Int = 1
  var preloadStrategy: Int = 0

  init {
    this.options = options
    if (options == null) {
      enabled = false
    } else {
      autoRefreshEnabled = options.optBoolean(true, "autoRefresh", "enable")
      intervalSecond = options.optInt(intervalSecond, "autoRefresh", "intervalSecond")
      inventory = options.optInt(inventory, "preload", "inventory")
      // session maps to 2, app to 3, initiative to 1; any other string keeps preloadStrategy at 0.
      when (options.optString("initiative", "preload", "strategy")) {
        "session"    -> preloadStrategy = 2
        "app"        -> preloadStrategy = 3
        "initiative" -> preloadStrategy = 1
      }
    }
  }
}
