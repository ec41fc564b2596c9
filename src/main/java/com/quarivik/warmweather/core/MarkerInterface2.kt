/*
 * Empty interface with no members; implementing it only tags a type.
 */
package com.quarivik.warmweather.core

interface MarkerInterface2
