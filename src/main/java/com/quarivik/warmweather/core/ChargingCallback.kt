/*
 * Declares an empty interface with no members to implement.
 */
package com.quarivik.warmweather.core

interface ChargingCallback
