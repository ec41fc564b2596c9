/*
 * Map contract that also carries ReadOnlyMarker and adds lookup, which returns V for a key.
 */
package com.quarivik.warmweather.core

interface KeyedMap<K, V> : Map<K, V>, ReadOnlyMarker {

  fun lookup(key: K): V
}
