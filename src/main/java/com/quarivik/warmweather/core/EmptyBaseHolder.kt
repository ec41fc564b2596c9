/*
 * Declares an open subclass of BaseHolder that adds no members.
 */
package com.quarivik.warmweather.core

open class EmptyBaseHolder:BaseHolder()
