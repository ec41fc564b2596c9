/*
 * Empty marker interface; KeyedMap extends it alongside Map to tag such maps by type.
 */
package com.quarivik.warmweather.core

interface ReadOnlyMarker
