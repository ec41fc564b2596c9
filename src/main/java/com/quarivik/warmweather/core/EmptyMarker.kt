/*
 * An open class with no members, usable only as a base type or marker.
 */
package com.quarivik.warmweather.core

internal open class EmptyMarker
