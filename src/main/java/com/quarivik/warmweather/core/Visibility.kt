/*
 * Four visibility levels with ordinals 0 to 3 in declaration order.
 */
package com.quarivik.warmweather.core

enum class Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;
}
