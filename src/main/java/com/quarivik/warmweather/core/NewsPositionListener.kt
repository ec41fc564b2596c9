package com.quarivik.warmweather.core

/** Told when the news section of a page list reaches the top of the list. */
interface NewsPositionListener {
    fun onNewsPositionChanged()
}
