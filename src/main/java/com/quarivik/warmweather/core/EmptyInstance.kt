/*
 * Declares a stateless singleton object with no members.
 */
package com.quarivik.warmweather.core

object EmptyInstance
