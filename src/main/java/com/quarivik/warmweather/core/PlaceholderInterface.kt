/*
 * Declares an empty marker interface with no members.
 */
package com.quarivik.warmweather.core

interface PlaceholderInterface {
}
