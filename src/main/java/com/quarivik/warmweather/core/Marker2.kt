/*
 * Empty marker interface with no members; types are tagged by implementing it.
 */
package com.quarivik.warmweather.core

interface Marker2
